// Stand-in for the Kakao SDK's UserAccount (a sign-in service, not served here): the signed-in profile's Kakao account.
package com.kakao.usermgmt.response.model;

public class UserAccount {
    private final String email;
    private final String phoneNumber;
    private final Gender gender;
    private final String birthday;
    private final String birthyear;

    public UserAccount(String email, String phoneNumber, Gender gender, String birthday, String birthyear) {
        this.email = email;
        this.phoneNumber = phoneNumber;
        this.gender = gender;
        this.birthday = birthday;
        this.birthyear = birthyear;
    }

    public String getEmail() { return email; }
    public String getPhoneNumber() { return phoneNumber; }
    public Gender getGender() { return gender; }
    public String getBirthday() { return birthday; }
    public String getBirthyear() { return birthyear; }
}
