/*
 * Lets a user dismiss RecyclerView rows by dragging or flinging them sideways. onTouch tracks one
 * gesture from DOWN to UP or CANCEL. It finds the row under the finger and asks canDismiss, turns
 * a mostly horizontal drag past the touch slop into a swipe that slides and fades the row, and on
 * release decides by distance or fling speed. A dismissed row slides off, then animateRemoval
 * shrinks its height. pendingAnimations and dismissingViews, guarded by lock, track the rows still
 * animating; only when the last one ends are the collected positions reported through onDismissed
 * and the rows restored.
 */
package com.peltalor.smsplanning.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SwipeDismissTouchListener implements View.OnTouchListener {

    private RecyclerView recyclerView;
    private DismissCallbacks callbacks;
    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private long animationDuration;
    private float downX;
    private float downY;

    private View downView;
    private boolean swiping;
    private VelocityTracker velocityTracker;
    private int downPosition;
    /**
     * Starts at 1 so the first onTouch reads the RecyclerView's width; any value below 2, such as
     * a width of 0 before layout, makes the next event read it again.
     */
    private int viewWidth =1;
    /**
     * Touch slop signed in the swipe direction. It is subtracted from deltaX so the row starts
     * moving from 0 instead of jumping by the slop.
     */
    private int swipeOffset;
    private List<PendingDismissal> pendingDismissals = new ArrayList<>();
    private List<View> dismissingViews =new LinkedList<View>();
    /**
     * Counts rows whose slide-out has started but whose height animation has not ended; read and
     * changed only while holding lock.
     */
    private int pendingAnimations=0;
    private boolean swipeDisabled;
    private final Object lock=new Object();
    public SwipeDismissTouchListener(RecyclerView recyclerView,DismissCallbacks callbacks) {
        ViewConfiguration vc=ViewConfiguration.get(recyclerView.getContext());
        touchSlop=vc.getScaledTouchSlop();
        // A fling needs 16 times the system minimum; with a minimum of 50 px/s that is 800 px/s.
        minFlingVelocity=vc.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity=vc.getScaledMaximumFlingVelocity();
        animationDuration=recyclerView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        this.recyclerView=recyclerView;
        this.callbacks=callbacks;
    }


    private void animateRemoval(final View view,final int position){
        final ViewGroup.LayoutParams lp=view.getLayoutParams();
        final int originalHeight=view.getHeight();
        // Shrinks to 1 pixel rather than 0; the update listener writes each step into the row's
        // layout params.
        ValueAnimator animator=ValueAnimator.ofInt(originalHeight,1).setDuration(animationDuration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                boolean thisAnimationWasLastOne;
                synchronized (lock) {
                    --pendingAnimations;
                    dismissingViews.remove(view);
                    // Only the callback that brings the count to zero goes on to report, so rows
                    // dismissed in quick succession are reported together.
                    thisAnimationWasLastOne = (pendingAnimations == 0);
                }
                if(thisAnimationWasLastOne) {

                    // Sorting puts positions in descending order, so the callback can remove them
                    // one by one without shifting the ones still to go; for example, dismissed
                    // rows 2 and 5 arrive as [5, 2].
                    Collections.sort(pendingDismissals);

                    int[] dismissPositions=new int[pendingDismissals.size()];
                    for (int i = pendingDismissals.size() -1; i >=0;i--) {
                        dismissPositions[i]=pendingDismissals.get(i).position;
                    }
                    callbacks.onDismissed(recyclerView,dismissPositions);

                    downPosition=-1;

                    // The views stay with the RecyclerView for reuse, so alpha, translation and
                    // original height are put back; otherwise a reused row would appear collapsed
                    // or faded.
                    for (PendingDismissal pendingDismissal : pendingDismissals) {
                        pendingDismissal.view.setAlpha(1f);
                        pendingDismissal.view.setTranslationX(0);
                        ViewGroup.LayoutParams lp = pendingDismissal.view.getLayoutParams();
                        lp.height = pendingDismissal.height;
                        pendingDismissal.view.setLayoutParams(lp);
                    }

                    long time = SystemClock.uptimeMillis();
                    // A synthetic cancel, dispatched after the rows are restored, ends any touch
                    // sequence the RecyclerView is still tracking.
                    MotionEvent cancelEvent = MotionEvent.obtain(time, time,
                            MotionEvent.ACTION_CANCEL, 0, 0, 0);
                    recyclerView.dispatchTouchEvent(cancelEvent);

                    pendingDismissals.clear();
                }
            }
        });

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                lp.height=(Integer) valueAnimator.getAnimatedValue();
                view.setLayoutParams(lp);
            }
        });

        // Recorded before the animation starts, so the end callback finds it in the batch it
        // reports.
        pendingDismissals.add(new PendingDismissal(position,view,originalHeight));
        animator.start();
    }

    public RecyclerView.OnScrollListener createScrollListener(){
        return new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Swipes are off only while a finger drags the list; the idle and settling states
                // turn them back on.
                setSwipeEnabled(newState != RecyclerView.SCROLL_STATE_DRAGGING);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        };
    }
    public void setSwipeEnabled(boolean enabled){
        // Blocks handling of new DOWN and MOVE events only; UP and CANCEL still finish a gesture
        // that is already tracked.
        this.swipeDisabled=!enabled;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (viewWidth < 2) {
            viewWidth = recyclerView.getWidth();
        }

         switch(motionEvent.getActionMasked()){
             case MotionEvent.ACTION_DOWN:{
                 if(swipeDisabled)
                     break;
                 Rect childRect = new Rect();
                 int childCount = recyclerView.getChildCount();
                 int[] recyclerViewCoordinates = new int[2];
                 // Raw coordinates are screen-based, while getHitRect uses the RecyclerView's own
                 // coordinates, so the list's screen position is subtracted first.
                 recyclerView.getLocationOnScreen(recyclerViewCoordinates);
                 int x = (int) motionEvent.getRawX() - recyclerViewCoordinates[0];
                 int y = (int) motionEvent.getRawY() - recyclerViewCoordinates[1];
                 View child;
                 for (int i = 0; i < childCount; i++) {
                     child = recyclerView.getChildAt(i);
                     child.getHitRect(childRect);
                     if (childRect.contains(x, y)) {
                         downView = child;
                         break;
                     }
                 }

                 if (downView != null) {
                     downX = motionEvent.getRawX();
                     downY = motionEvent.getRawY();
                     downPosition = recyclerView.getChildAdapterPosition(downView);
                     // A velocity tracker is obtained only for dismissable rows; MOVE, UP and
                     // CANCEL do nothing while it is null, so its presence marks an active
                     // gesture.
                     if(callbacks.canDismiss(downPosition)){
                         velocityTracker = VelocityTracker.obtain();
                         velocityTracker.addMovement(motionEvent);
                     }else {
                         downView=null;
                     }
                 }
                 break;
             }
             case MotionEvent.ACTION_UP:{
                 if (velocityTracker == null) {
                     break;
                 }
                 float deltaX = motionEvent.getRawX() - downX;
                 velocityTracker.addMovement(motionEvent);
                 // Units of 1000 give velocities in pixels per second, matching the fling limits.
                 velocityTracker.computeCurrentVelocity(1000);
                 float velocityX = velocityTracker.getXVelocity();
                 float absVelocityX = Math.abs(velocityX);
                 float absVelocityY = Math.abs(velocityTracker.getYVelocity());
                 boolean dismiss = false;
                 boolean dismissRight = false;
                 // Distance rule: on a list 1081 pixels wide, integer division makes the threshold
                 // 540, so the drag must exceed 540 pixels.
                 if (Math.abs(deltaX) > viewWidth / 2 && swiping) {
                     dismiss = true;
                     dismissRight = deltaX > 0;
                 } else if (minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity
                         && absVelocityY < absVelocityX && swiping) {
                     // The fling must point the way the row was dragged: a row dragged 100 px
                     // right but flung left stays.
                     dismiss = (velocityX < 0) == (deltaX < 0);
                     dismissRight = velocityTracker.getXVelocity() > 0;
                 }
                 dismissal:
                 if (dismiss && downPosition != -1) {
                     // Copies are taken because the fields are reset below, long before the
                     // slide-out animation ends.
                     final View downView=this.downView;
                     final int downPosition=this.downPosition;
                     synchronized (lock) {
                         // A row already sliding or shrinking is not counted again. The gesture
                         // still ends below.
                         if (dismissingViews.contains(downView))
                            break dismissal;
                         // Each counted row later reaches the end callback in animateRemoval,
                         // which decrements the count; the batch is reported when it returns to
                         // zero.
                         ++pendingAnimations;
                         dismissingViews.add(downView);
                     }
                     this.downView.animate()
                             .translationX(dismissRight ? viewWidth : -viewWidth)
                             .alpha(0)
                             .setDuration(animationDuration)
                             .setListener(new AnimatorListenerAdapter() {
                                 @Override
                                 public void onAnimationEnd(Animator animation) {
                                     animateRemoval(downView,downPosition);
                                 }
                             });
                 } else {
                     // Anything short of a dismissal slides the row back into place at full
                     // opacity.
                     downView.animate()
                             .translationX(0)
                             .alpha(1)
                             .setDuration(animationDuration)
                             .setListener(null);
                 }
                 velocityTracker.recycle();
                 velocityTracker = null;
                 downX = 0;
                 downY = 0;
                 downView = null;
                 downPosition = -1;
                 swiping = false;
                 break;
             }
             case MotionEvent.ACTION_MOVE:{
                 if (velocityTracker == null ||swipeDisabled) {
                     break;
                 }

                 velocityTracker.addMovement(motionEvent);
                 float deltaX = motionEvent.getRawX() - downX;
                 float deltaY = motionEvent.getRawY() - downY;
                 // A swipe starts once horizontal travel passes the slop and vertical travel stays
                 // under half of it: with a slop of 24, dx 40 with dy 15 qualifies, while dy 25
                 // does not.
                 if (Math.abs(deltaX) > touchSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                     swiping = true;
                     swipeOffset = (deltaX > 0 ? touchSlop : -touchSlop);
                     // Stops parent views from intercepting the rest of the gesture; the cancel
                     // sent to the RecyclerView below ends its own scroll handling.
                     recyclerView.requestDisallowInterceptTouchEvent(true);

                     MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                     cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
                             (motionEvent.getActionIndex()
                                     << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                     recyclerView.onTouchEvent(cancelEvent);
                     cancelEvent.recycle();
                 }

                 if (swiping) {
                     downView.setTranslationX(deltaX - swipeOffset);
                     // Opacity falls linearly and reaches 0 at half the width: on a 1000-pixel
                     // list, a 250-pixel drag gives 0.5.
                     downView.setAlpha(Math.max(0f, Math.min(1f,1f - 2f * Math.abs(deltaX) / viewWidth)));
                     // Returning true consumes the move, so the list does not scroll with it.
                     return true;
                 }
                 break;
             }
             case MotionEvent.ACTION_CANCEL:{
                 if(velocityTracker==null)
                     break;
                 // Only a row that was actually moved needs animating back; the state reset below
                 // matches the one after UP.
                 if (downView != null && swiping) {
                     downView.animate()
                             .translationX(0)
                             .alpha(1)
                             .setDuration(animationDuration)
                             .setListener(null);
                 }
                 velocityTracker.recycle();
                 velocityTracker=null;
                 downX=0;
                 downY=0;
                 downView=null;
                 downPosition=-1;
                 swiping=false;
                 break;
             }
        }
        return false;
    }


    class PendingDismissal implements Comparable<PendingDismissal> {
        public int position;
        public View view;
        public int height;

        public PendingDismissal(int position, View view, int height) {
            this.position = position;
            this.view = view;
            this.height = height;
        }

        @Override
        public int compareTo(PendingDismissal other) {
            // Sort by descending position
            return other.position - position;
        }
    }

    public interface DismissCallbacks {
        /**
         * Receives the value of getChildAdapterPosition, which can be RecyclerView.NO_POSITION
         * (-1) for a row not bound to the adapter.
         */
        boolean canDismiss(int position);

        /**
         * Positions arrive in descending order, one for each row dismissed in the batch.
         */
        void onDismissed(RecyclerView listView,int[] reverseSortedPositions);
    }

}
