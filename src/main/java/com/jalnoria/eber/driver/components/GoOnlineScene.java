/*
 * A layout of five views for the go-online scene. It starts hidden and, on playAnimations, shows
 * every view and runs one timed animation on each. Then it hides them all again when the last
 * animation ends. The animations are rebuilt on each layout pass, because the slide distance is
 * the negative of the laid-out width. Timeline: car-off fades out while car-on fades in over 0–750
 * ms. From 750 to 1500 ms car-on slides left by the view's width while the background fades out
 * from half alpha, and ready-to-go fades out by 1125 ms. Good-luck fades in from 1125 to 1500 ms
 * and out from 2250 to 3000 ms.
 */
package com.jalnoria.eber.driver.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.queencar.driver.R;

public class GoOnlineScene extends FrameLayout {
  private View carOnView;
  private View carOffView;
  private View backgroundView;
  private View readyToGoView;
  private View goodLuckView;
  /**
   * Null until the first layout pass; after that it is replaced on every layout.
   */
  private SceneAnimations animations;

  public GoOnlineScene(Context context) {
    super(context);
    initViews(context);
  }

  public GoOnlineScene(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews(context);
  }

  public GoOnlineScene(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews(context);
  }

  public GoOnlineScene(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initViews(context);
  }

  private void initViews(Context context) {
    // Inflates into this layout itself. The lookups below expect the layout to define each id, and
    // hideViews runs at once so the scene starts invisible.
    FrameLayout.inflate(getContext(), R.layout.new_go_online, this);

    carOnView = findViewById(R.id.go_online_car_on);
    carOffView = findViewById(R.id.go_online_car_off);
    backgroundView = findViewById(R.id.go_online_bg);
    readyToGoView = findViewById(R.id.go_online_ready_to_go);
    goodLuckView = findViewById(R.id.go_online_good_luck);
    hideViews();
  }

  public void hideViews() {
    carOnView.setVisibility(View.GONE);
    carOffView.setVisibility(View.GONE);
    backgroundView.setVisibility(View.GONE);
    readyToGoView.setVisibility(View.GONE);
    goodLuckView.setVisibility(View.GONE);
  }

  public void playAnimations() {
    // All five animations start together; their start offsets, not the order of these calls, set
    // the sequence. Before the first layout there are no animations, so the views just stay
    // hidden.
    if (animations != null) {
      showViews();
      carOnView.startAnimation(animations.slideAnimation);
      carOffView.startAnimation(animations.fadeOutAnimation);
      backgroundView.startAnimation(animations.pulseAnimation);
      readyToGoView.startAnimation(animations.secondAnimation);
      goodLuckView.startAnimation(animations.finalAnimation);
    }
    else {
      hideViews();
    }
  }

  void showViews() {
    carOnView.setVisibility(View.VISIBLE);
    carOffView.setVisibility(View.VISIBLE);
    backgroundView.setVisibility(View.VISIBLE);
    readyToGoView.setVisibility(View.VISIBLE);
    goodLuckView.setVisibility(View.VISIBLE);
  }

  @SuppressLint("DrawAllocation")
  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // The slide distance depends on the laid-out width
    animations = new SceneAnimations(-getWidth());
    // Only the final animation gets a listener because it ends last, at 3000 ms; every other one
    // is done by 1500 ms, so its end is when the whole scene is hidden.
    animations.finalAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) { }

      @Override
      public void onAnimationEnd(Animation animation) {
        hideViews();
      }

      @Override
      public void onAnimationRepeat(Animation animation) { }
    });
  }

  class SceneAnimations {
    /**
     * Resulting values in ms: first phase 750, slide and pulse start at 750 and last 750, second
     * fade starts at 750 and lasts 375, third starts at 1125 and lasts 375, fourth starts at 2250
     * and lasts 750.
     */
    private final long firstDuration = Math.round(250F * 3);
    private final long slideStartOffset = Math.round(firstDuration + (0 * 4));
    private final long slideDuration = Math.round(250F * 3);
    private final long pulseStartOffset = Math.round(firstDuration);
    private final long pulseDuration = Math.round(slideDuration);
    private final long secondStartOffset = Math.round(slideStartOffset);
    private final long secondDuration = Math.round(250F * 1.5F);
    private final long thirdStartOffset = Math.round(secondStartOffset + secondDuration);
    private final long thirdDuration = Math.round(secondDuration);
    private final long fourthStartOffset = Math.round(2250F);
    private final long fourthDuration = Math.round(250F * 3);

    final Animation slideAnimation;
    final Animation fadeOutAnimation = createFadeOut();
    final Animation pulseAnimation = createPulse();
    final Animation secondAnimation = createSecondFade();
    final Animation finalAnimation = createFinal();

    /**
     * onLayout passes the width as a negative number, so the slide moves the car left by the full
     * view width.
     */
    SceneAnimations(int width) {
      slideAnimation = createSlide(width);
    }

    private Animation createPulse() {
      // Fill-before holds the background at half alpha until 750 ms; it then fades to clear by
      // 1500 ms and stays that way because of fill-after.
      final Animation animation = new AlphaAnimation(0.5F, 0F);
      animation.setStartOffset(pulseStartOffset);
      animation.setDuration(pulseDuration);
      animation.setFillAfter(true);
      animation.setFillBefore(true);
      return animation;
    }

    private Animation createSlide(int width) {
      // Car-on rises from 10% to full alpha over the first 750 ms, and the slide child takes over
      // at 750 ms.
      Animation fadeIn = new AlphaAnimation(0.1F, 1F);
      fadeIn.setFillBefore(true);
      fadeIn.setStartOffset(0);
      fadeIn.setDuration(firstDuration);

      Animation slide = new TranslateAnimation(0F, width, 0F, 0F);
      slide.setFillBefore(true);
      slide.setStartOffset(slideStartOffset);
      slide.setDuration(slideDuration);

      // Passing false lets each child keep its own interpolator instead of sharing the set's.
      AnimationSet animationSet = new AnimationSet(false);
      animationSet.addAnimation(fadeIn);
      animationSet.addAnimation(slide);
      animationSet.setFillAfter(true);
      animationSet.setFillBefore(true);
      return animationSet;
    }

    private Animation createFadeOut() {
      // Runs over the same 0–750 ms as car-on's fade-in, so the two car views cross-fade.
      final Animation animation = new AlphaAnimation(1F, 0F);
      animation.setStartOffset(0);
      animation.setDuration(firstDuration);
      animation.setFillAfter(true);
      animation.setFillBefore(true);
      return animation;
    }

    private Animation createFinal() {
      // The two alpha children multiply. Good-luck stays invisible until 1125 ms, is fully shown
      // by 1500, holds until 2250, and is gone by 3000.
      final Animation firstFadeIn = new AlphaAnimation(0F, 1F);
      firstFadeIn.setStartOffset(thirdStartOffset);
      firstFadeIn.setDuration(thirdDuration);
      firstFadeIn.setFillBefore(true);

      final Animation finalFade = new AlphaAnimation(1F, 0F);
      finalFade.setStartOffset(fourthStartOffset);
      finalFade.setDuration(fourthDuration);
      finalFade.setFillBefore(true);

      final AnimationSet animationSet = new AnimationSet(false);
      animationSet.addAnimation(firstFadeIn);
      animationSet.setFillAfter(true);
      animationSet.setFillBefore(true);
      animationSet.addAnimation(finalFade);
      return animationSet;
    }

    private Animation createSecondFade() {
      // Ready-to-go stays fully visible until 750 ms and reaches zero alpha at 1125 ms, the moment
      // good-luck starts to appear.
      final Animation animation = new AlphaAnimation(1F, 0F);
      animation.setStartOffset(secondStartOffset);
      animation.setDuration(secondDuration);
      animation.setFillAfter(true);
      animation.setFillBefore(true);
      return animation;
    }
  }
}
