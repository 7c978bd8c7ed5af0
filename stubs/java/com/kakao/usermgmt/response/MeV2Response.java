// Stand-in for the Kakao SDK's MeV2Response (a sign-in service, not served here): the signed-in profile.
package com.kakao.usermgmt.response;

import com.kakao.usermgmt.response.model.UserAccount;
import com.kakao.util.OptionalBoolean;

public class MeV2Response {
    private final long id;
    private final String nickname;
    private final String profileImagePath;
    private final UserAccount kakaoAccount;

    public MeV2Response(long id, String nickname, String profileImagePath, UserAccount kakaoAccount) {
        this.id = id;
        this.nickname = nickname;
        this.profileImagePath = profileImagePath;
        this.kakaoAccount = kakaoAccount;
    }

    /**
     * Fixed TRUE in this stub, while the Kakao SDK reports the actual sign-up state, possibly
     * FALSE.
     */
    public OptionalBoolean hasSignedUp() {
        return OptionalBoolean.TRUE;
    }

    public long getId() { return id; }
    public String getNickname() { return nickname; }
    public String getProfileImagePath() { return profileImagePath; }
    public UserAccount getKakaoAccount() { return kakaoAccount; }
}
