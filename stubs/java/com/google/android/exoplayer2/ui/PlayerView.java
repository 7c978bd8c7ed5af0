// Stand-in for ExoPlayer's PlayerView (not served here): a view with the player's controller.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout {
    private final View controller;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        controller = new View(context);
        addView(controller);
    }

    // 이 stand-in 의 컨트롤러는 showController() / hideController() 로만 보이고 숨는다.
    public void setPlayer(Player player) {
    }

    public void setControllerAutoShow(boolean controllerAutoShow) {
    }

    /**
     * The controller never hides by itself here.
     */
    public void setControllerShowTimeoutMs(int controllerShowTimeoutMs) {
    }

    public void showController() {
        controller.setVisibility(VISIBLE);
    }

    public void hideController() {
        controller.setVisibility(GONE);
    }
}
