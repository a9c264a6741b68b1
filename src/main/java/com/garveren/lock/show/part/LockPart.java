/*
 * Bottom lock strip of the lock screen: a lock icon sits centred between a left and a right icon,
 * and the user drags it sideways to pick an action. A press on the icon hides it and sets
 * isSelect. Each later move stores the finger x in mLastMoveX, and onDraw paints the scaled drag
 * bitmap there, while the side icons switch to their pressed drawables past a boundary. On
 * release, passing the right boundary closes the activity, passing the left opens what the page's
 * offer selects, and anything else runs a Handler animation back to the centre before
 * resetViewState.
 */
package com.garveren.lock.show.part;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garveren.lock.activity.ActiveAppActivity;
import com.garveren.lock.activity.R;
import com.garveren.lock.activity.SPZApplication;
import com.dalnoria.deviceinfo.EndUser;
import com.garveren.lock.service.LockService;
import com.garveren.lock.service.PartService;
import com.garveren.lock.show.LockPage;
import com.garveren.lock.util.PhoneUtil;
import com.garveren.lock.util.Utils;

public class LockPart extends RelativeLayout {

    /**
     * Static lock icon shown while idle; hidden during a drag, when the bitmap painted in onDraw
     * takes its place.
     */
    private TextView showlock = null;
    /**
     * 拖动的图片
     */
    private Bitmap dragimg = null;
    /**
     * 横向移动的速度
     */
    private static float VE_HORIZONTAL = 0.7f;
    /**
     * 回弹的时间
     */
    private static int BACK_DURATION = 20;

    /**
     * Left icon; its background follows the leftup/leftdown pair chosen by updateLeftImg.
     */
    private ImageView leftimg = null;
    private ImageView rightimg = null;

    /**
     * 屏幕的宽度
     */
    public int screenWidth;
    /**
     * 屏幕的高度
     */
    public int screenHeight;
    /**
     * 屏幕中心
     */
    public int screenCenter;
    /**
     * 上下左右的边距
     */
    public int margin;
    /**
     * lockpart的高度
     */
    public int lockPartHeight;
    /**
     * 锁的宽高
     */
    public int lockWidth;
    /**
     * 点击拖动区的宽度
     */
    public int dragWidth;
    /**
     * showlock的长度的中心
     */
    public int dragCenter;
    /**
     * 左小锁的宽度
     */
    private int leftWidth;
    /**
     * 右小锁的宽度
     */
    private int rightWidth;
    /**
     * 长按区域左边界
     */
    public int lockPartLeft;
    /**
     * 长按区域右边界
     */
    public int lockPartRight;
    /**
     * 拖动区域左边界
     */
    public int dragPartLeft;
    /**
     * 拖动区域右边界
     */
    public int dragPartRight;

    /**
     * 开始移动的位置
     */
    private int startMoveX;
    private int startMoveY;

    /**
     * X of the drag image's centre in this view's coordinates; onDraw subtracts dragCenter to get
     * the left edge. It equals screenCenter whenever no drag is in progress.
     */
    public int mLastMoveX = 0;
    /**
     * One Intent shared by all instances; toActiveActivity only changes its target class before
     * each start.
     */
    private static Intent intent = new Intent();

    private Context context;
    private LockPage page;
    /**
     * Set on every press and cleared only by resetViewState; the drag image is drawn only while
     * both this and isSelect are true.
     */
    private boolean downflag = false;
    private Activity activity;

    /**
     * True once a press has landed on the lock icon; enables side-icon highlighting and drawing of
     * the drag image.
     */
    private boolean isSelect = false;
    /**
     * Active left icon pair: up is the idle look, down the look while the finger is past the left
     * boundary. Each pair below is one option for updateLeftImg.
     */
    private Drawable leftup,leftdown;
    private Drawable leftup_free,leftdown_free;
    private Drawable leftup_downapp,leftdown_downapp;
    private Drawable leftup_openapp,leftdown_openapp;
    private Drawable leftup_internet,leftdown_internet;

    private Drawable leftup_wall,leftdown_wall;

    private Drawable gameup,gamedown;

    private Drawable rightup, rightdown;

    private Drawable left_selfad,left_selfad_down;

    /**
     * Slides the image back after a release right of centre. Each tick moves 0.7 * 20 = 14 pixels
     * and reposts itself 20 ms later; the stopping window of 18 pixels each side is wider than one
     * step, so the image cannot skip past the centre. For a release at 500 on a 720-wide screen
     * (centre 360), nine ticks reach 374, which is within 18, and resetViewState then snaps it to
     * the centre.
     */
    private Runnable BackDragImgTaskRight = new Runnable() {

        @Override
        public void run() {
            // 向左复位
            mLastMoveX -= VE_HORIZONTAL * BACK_DURATION;
            invalidate();

            boolean isEndTask = Math.abs(mLastMoveX - screenCenter) <= 18;
            if (!isEndTask) {
                // 延迟BACK_DURATION毫秒，再执行
                mHandler.postDelayed(this, BACK_DURATION);
            } else {
                resetViewState();
            }

        }
    };

    /**
     * Mirror of BackDragImgTaskRight for a release left of centre, stepping 14 pixels rightward
     * per tick until within 18 pixels.
     */
    private Runnable BackDragImgTaskLeft = new Runnable() {

        @Override
        public void run() {

            // 向右复位
            mLastMoveX += VE_HORIZONTAL * BACK_DURATION;
            invalidate();
            boolean isEndTask = Math.abs(screenCenter - mLastMoveX) <= 18;

            if (!isEndTask) {
                // 延迟DURATION毫秒，再执行
                mHandler.postDelayed(this, BACK_DURATION);
            } else {
                // 还原UnlockImage信息
                resetViewState();
            }
        }
    };

    /**
     * 回弹任务用的Handler，消息处理目前没什么用
     */
    private Handler mHandler = new Handler() {

        // The Handler is created with no Looper argument, so it binds to the thread that
        // constructs this view; the return tasks posted to it run there and may touch views.
        @Override
        public void handleMessage(Message msg) {
            Log_I("handleMessage :  #### ");

        };
    };

    /**
     * powerpartid is not read. init must run first because setLp and both add methods use the
     * sizes it computes; setWillNotDraw(false) is needed because a layout otherwise skips onDraw,
     * where the drag image is painted.
     */
    public LockPart(Context context, int powerpartid, LockPage page) {
        super(context);
        this.context = context;
        this.activity = (Activity) context;
        this.page = page;

        init();
        setLp();
        addLockView();
        addLeftAndRightView();
        setWillNotDraw(false);

    }

    /**
     * Derives every size from the screen width. With 720: centre 360, strip height 180, lock, drag
     * and side widths 144, dragCenter 72. The image's left edge may range from margin to 720 -
     * margin - 144, and a release counts as past a side when x is below margin + 72 or above 720 -
     * margin - 72.
     */
    private void init() {
        int[] resolution = PhoneUtil.getResolution(context);
        this.screenWidth = resolution[0];
        this.screenHeight = resolution[1];
        // 屏幕中心位置
        screenCenter = screenWidth / 2;
        // 上下左右的边距
        margin = PhoneUtil.getFitWidth(context, 30);
        // 长按视板的高度
        lockPartHeight = screenWidth / 4;
        // 锁的宽高
        lockWidth = screenWidth / 5;
        // 拖动区域的宽度
        dragWidth = screenWidth / 5;
        // 拖动区域的中心
        dragCenter = dragWidth / 2;
        // 左下角区域的宽高
        leftWidth = screenWidth / 5;
        // 右下角区域的宽高
        rightWidth = screenWidth / 5;

        // 拖到左边界
        lockPartLeft = margin;
        // 拖到右边界
        lockPartRight = screenWidth - margin - rightWidth;

        // 拖动区域左边界
        dragPartLeft = margin + lockWidth / 2;
        // 拖动区域右边界
        dragPartRight = screenWidth - margin - lockWidth / 2;
        // 开始移动的位置
        startMoveX = screenCenter;
        // Centres the square image vertically in the strip: with a 720 screen, (180 - 144) / 2 =
        // 18.
        startMoveY = (lockPartHeight - lockWidth) / 2;

        // 根据机子中心设置锁的位置
        mLastMoveX = startMoveX;

        Resources resources = context.getResources();

        // dragimg starts null, so this decode runs on the first init; the bitmap is scaled to a
        // lockWidth square to match the icon it replaces.
        if (dragimg == null) {
            Bitmap bmp = BitmapFactory.decodeResource(resources,
                    R.drawable.lock2);
            // 调整图片大小
            dragimg = Bitmap.createScaledBitmap(bmp, lockWidth, lockWidth, true);

        }

        Log_I("width:" + dragimg.getWidth() + ",height:" + dragimg.getHeight());

        leftup_internet = resources.getDrawable(R.drawable.zuo_internet_1);

        gameup = resources.getDrawable(R.drawable.game2048);
        gamedown = resources.getDrawable(R.drawable.game2048w);

        leftup_wall = resources.getDrawable(R.drawable.wall_up);
        leftdown_wall = resources.getDrawable(R.drawable.wall_down);

        leftdown_internet = resources.getDrawable(R.drawable.zuo_internet_2);


        leftup_downapp = resources.getDrawable(R.drawable.zuo_downapp_1);
        leftdown_downapp = resources.getDrawable(R.drawable.zuo_downapp_2);

        leftup_openapp = resources.getDrawable(R.drawable.zuo_openapp_1);
        leftdown_openapp = resources.getDrawable(R.drawable.zuo_openapp_2);

        leftup_free = resources.getDrawable(R.drawable.zuo_free_1);
        leftdown_free = resources.getDrawable(R.drawable.zuo_free_2);

        // The left icon starts with the free pair until updateLeftImg picks another.
        leftup = leftup_free;
        leftdown = leftdown_free;

        rightup = resources.getDrawable(R.drawable.you1);
        rightdown = resources.getDrawable(R.drawable.you2);

        left_selfad = resources.getDrawable(R.drawable.selfad);
        left_selfad_down = resources.getDrawable(R.drawable.selfadafter);
    }


    /**
     * 设置lockpart的layoutparams
     */
    private void setLp() {
        LayoutParams lockp = new LayoutParams(LayoutParams.MATCH_PARENT,
                lockPartHeight);
        lockp.addRule(ALIGN_PARENT_BOTTOM);
        setLayoutParams(lockp);

    }

    private void addLockView() {
        showlock = new TextView(context);
        // A lockWidth square centred in the strip, so its centre lies at screenCenter, the same x
        // as startMoveX, and the drag image appears where the icon was.
        LayoutParams selectp = new LayoutParams(lockWidth, lockWidth);
        selectp.addRule(CENTER_HORIZONTAL);
        selectp.addRule(CENTER_VERTICAL);
        showlock.setLayoutParams(selectp);

        showlock.setBackgroundResource(R.drawable.lock1);
        addView(showlock);

    }

    /**
     * Both side icons are squares centred vertically and inset by margin, so the left one spans
     * margin to margin + leftWidth and the right one ends at screenWidth - margin.
     */
    private void addLeftAndRightView() {
        leftimg = new ImageView(context);
        LayoutParams leftp = new LayoutParams(leftWidth, leftWidth);
        leftp.addRule(ALIGN_PARENT_LEFT);
        leftp.addRule(CENTER_VERTICAL);
        leftp.setMargins(margin, 0, 0, 0);
        leftimg.setBackgroundDrawable(leftup);
        leftimg.setLayoutParams(leftp);

        rightimg = new ImageView(context);
        LayoutParams rightp = new LayoutParams(rightWidth, rightWidth);
        rightp.addRule(ALIGN_PARENT_RIGHT);
        rightp.addRule(CENTER_VERTICAL);
        rightp.setMargins(0, 0, margin, 0);
        rightimg.setBackgroundDrawable(rightup);
        rightimg.setLayoutParams(rightp);

        addView(leftimg);
        addView(rightimg);

    }

    /**
     * 更新左边的图片
     */
    @SuppressLint("NewApi")
    public void updateLeftImg(int type){
        // A type without a case keeps the current pair; the icon is still refreshed with it.
        switch (type) {
            case 0:
                leftup = leftup_free;
                leftdown = leftdown_free;
                break;
            case 1:
                leftup = leftup_internet;
                leftdown = leftdown_internet;
                break;
            case 2:
                leftup = leftup_downapp;
                leftdown = leftdown_downapp;
                break;
            case 3:
                leftup = leftup_openapp;
                leftdown = leftdown_openapp;
                break;
            case 13:
                leftup = left_selfad;
                leftdown = left_selfad_down;
                break;
            case 14:
                leftup = leftup_wall;
                leftdown = leftdown_wall;
                break;
            case 15:
                leftup = gameup;
                leftdown = gamedown;
                break;
        }

        // setBackground needs API 16, so older versions use setBackgroundDrawable.
        if (EndUser.sdkVer < 16){
            leftimg.setBackgroundDrawable(leftup);
        }else{
            leftimg.setBackground(leftup);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean toRet = true;
        int x = (int) event.getX();
        // Bounds are inclusive here, while handleActionUpEvent tests them strictly.
        if (isSelect) {
            if (x >= dragPartRight) {
                rightimg.setBackgroundDrawable(rightdown);
            } else if (x <= dragPartLeft) {
                leftimg.setBackgroundDrawable(leftdown);
            } else {
                rightimg.setBackgroundDrawable(rightup);
                leftimg.setBackgroundDrawable(leftup);
            }
        }
        // 获取触摸动作，如果ACTION_UP，ACTION_DOWN，ACTION_MOVE
        switch (event.getAction()) {

            // Returning false when the press misses the icon means Android sends no further events
            // of that gesture to this view.
            case MotionEvent.ACTION_DOWN:
                downflag = true;
                mLastMoveX = x;
                toRet = handleActionDownEvenet(event);
                break;
            // Only stores the position and redraws; what is drawn is decided in invalidateDragImg.
            case MotionEvent.ACTION_MOVE:
                mLastMoveX = x;
                invalidate();
                break;
            // A cancelled drag puts the lock back as it was.
            case MotionEvent.ACTION_CANCEL:
                resetViewState();
                toRet = super.onTouchEvent(event);
                break;
            // No break: after the release is handled, control falls into default so the superclass
            // also processes the event.
            case MotionEvent.ACTION_UP:
                handleActionUpEvent(event);
            default:
                toRet = super.onTouchEvent(event);
                break;
        }

        return toRet;
    }

    /**
     * 当手指放在可解锁图标上，显示解锁图标，隐藏Unlockimage图标
     */
    private boolean handleActionDownEvenet(MotionEvent event) {
        // getHitRect gives the child's bounds in this view's coordinates, the same space as the
        // event's x and y.
        Rect rect = new Rect();
        showlock.getHitRect(rect);
        boolean isHit = rect.contains((int) event.getX(), (int) event.getY());
        if (isHit) {
            showlock.setVisibility(View.INVISIBLE);
            isSelect = true;
        }
        Log_I("action is down and set showpower for false");
        return isHit;
    }

    @SuppressLint("NewApi")
    private void invalidateDragImg(Canvas canvas) {
        // Left edge of the image, from its centre. The bitmap is drawn only while that edge lies
        // between lockPartLeft and lockPartRight; beyond them only a transparent fill is drawn, so
        // no image shows while the finger is past either limit.
        int drawXCor = mLastMoveX - dragCenter;
        if (downflag && isSelect) {
            if (drawXCor >= lockPartLeft && drawXCor <= lockPartRight) {
                canvas.drawBitmap(dragimg, drawXCor, startMoveY, null);
            } else {
                if (drawXCor < lockPartLeft) {
                    drawXCor = lockPartLeft;
                }
                if (drawXCor > lockPartRight) {
                    drawXCor = lockPartRight;
                }
                canvas.drawColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * 当手指松开，根据当前坐标位置计算是否过解锁
     */

    private void handleActionUpEvent(MotionEvent event) {

        // x为手指的位置
        int x = (int) event.getX();

        Log_I("x:" + x);

        // 过解锁
        boolean isSuccessRight = x > dragPartRight;
        boolean isSuccessLeft = x < dragPartLeft;

        if (isSuccessRight) {
            // 过解锁的动作
            doActionRight();
        } else if (isSuccessLeft) {
            doActionLeft();
        } else {
            // 重置计算当前滑动的偏移量
            mLastMoveX = x;

            Log_I("lockimg.getRight():" + showlock.getRight());

            // 小于0，说明正在左滑，触发回滚任务
            int distanceRight = x - screenCenter;
            int distanceLeft = screenCenter - x;
            // A release at or right of centre animates leftward, one left of centre rightward;
            // mLastMoveX was set to the release point above so the animation starts there, after a
            // first wait of BACK_DURATION ms.
            if (distanceRight >= 0) {
                // 回滚动作任务
                mHandler.postDelayed(BackDragImgTaskRight, BACK_DURATION);
            } else if (distanceLeft >= 0) {
                mHandler.postDelayed(BackDragImgTaskLeft, BACK_DURATION);
            } else {
                // 还原UnlockImage信息
                resetViewState();
            }
        }
    }

    /**
     * 重置图片参数
     */
    private void resetViewState() {

        // Clearing isSelect and downflag stops onDraw from painting the drag image, and the static
        // icon becomes visible at the centre again with the left icon in its idle look.
        isSelect = false;
        // 当前偏移量
        mLastMoveX = startMoveX;
        downflag = false;
        showlock.setVisibility(View.VISIBLE);
        leftimg.setBackgroundDrawable(leftup);
        invalidate();

    }

    /**
     * 向左滑动，过锁的动作
     */
    private void doActionLeft() {
        // canJump gates the offer; when false the user is asked to wait and the lock returns to
        // the centre.
        if (page.canJump) {
            Log_I("左边解锁");
            Log.e("111","offer="+page.offerobject);
            // The quotient of getAdv() by 10000 picks the destination: 5 opens the ad screen, 6
            // starts PartService, any other value opens ActiveAppActivity. Each path reports the
            // offer through LockService and finishes the host activity.
            if (page.offerobject != null && page.offerobject.isHaveAd()) {
                if((page.offerobject.getAdv()/10000)==5){
                    toImpAdActivity();
                }else if((page.offerobject.getAdv()/10000)==6){
                    toPart();
                }else{
                    toActiveActivity();
                }
                // Cleared after an offer is taken; the no-offer dialog leaves it set.
                page.canJump = false;
                Log_I("修改canJumo为不允许跳转");
            } else {
                noAds();
            }
        } else {
            Toast.makeText(context, "亲,请稍等一下,正在初始化中哦", Toast.LENGTH_SHORT)
                    .show();
            resetViewState();
        }
    }

    /**
     * 启动PartService
     */
    private void toPart() {
        // Starts PartService, reports the offer as used, then closes the lock screen; unlike the
        // other offer paths it does not vibrate.
        PartService.getInstance(context).start(PartService.Other, "", null, null);
        LockService lockService = LockService.getLockService(context);
        lockService.notiUseOffer();
        activity.finish();
    }

    /**
     * 向右滑动，过锁的动作
     */
    private void doActionRight() {
        // Plain unlock: optional vibration, then the host activity is finished.
        virbate();
        Log_I("右边解锁");
        activity.finish();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The layout draws first, then the drag image is painted over it.
        super.onDraw(canvas);
        invalidateDragImg(canvas);
    }

    /**
     * 暂时无广可播
     */
    private void noAds() {
        // The dialog button only dismisses it. The lock is reset and canJump set back to true so
        // another left swipe can be tried.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage("亲,您来晚了,当前已经没有广告了哦!").setPositiveButton("确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.show();
        resetViewState();
        page.canJump = true;
        virbate();
    }

    /**
     * wifi不可用时弹出提示，否则进入ActiveAppActivity
     */
    @SuppressWarnings("unused")
    private void downApp() {
        // Opens ActiveAppActivity only when the EndUser wifi field equals 1; otherwise only a
        // dialog that closes itself is shown.
        virbate();
        if (EndUser.getInstance(context).wifi != 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("确定是否打开wifi").setPositiveButton("",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            builder.show();
        } else {
            toActiveActivity();
        }
    }

    private void toImpAdActivity(){
        // Vibrates, opens the ad screen through Utils, reports the offer as used and closes the
        // lock screen.
        virbate();
        Utils.startMainImpVerwoActivity(context);
        LockService lockService = LockService.getLockService(context);
        lockService.notiUseOffer();
        activity.finish();

    }

    private void toActiveActivity() {
        virbate();
        // Any activity stored under ActiveActivity in the application's map is finished before a
        // new one is started.
        Activity activityActive = SPZApplication.getInstance().getActivityMap()
                .get("ActiveActivity");
        if (activityActive != null) {
            activityActive.finish();
        }

        intent.setClass(context, ActiveAppActivity.class);

        context.startActivity(intent);
        LockService lockService = LockService.getLockService(context);
        lockService.notiUseOffer();
        activity.finish();
    }

    /**
     * 判断是否震动
     */
    private void virbate() {
        // Vibration is on by default: it is skipped only when the vibrate preference in sp_js
        // holds a value other than "1".
        boolean vibrate = (context.getSharedPreferences("sp_js",
                Context.MODE_PRIVATE).getString("vibrate", "1")
                .equals("1"));
        if (vibrate) {
            Vibrator vibrator = (Vibrator) context
                    .getSystemService(Context.VIBRATOR_SERVICE);

            vibrator.vibrate(300);
        }
    }

    public TextView getShowlockText() {
        return showlock;
    }

    /**
     * Empty body, so every Log_I call in this class produces no output; the Log.e call in
     * doActionLeft still logs.
     */
    void Log_I(String log) {
    }
}
