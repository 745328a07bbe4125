/*
 * Transparent overlay drawn on top of other views that shows a face box, a snapshot with a count
 * beneath it, and a row of small bitmaps. Callers set state through drawLine, drawNull,
 * setPreviewBitmap, setSaveCount and addBitmap/clearBitmap, then call draw to paint one frame;
 * nothing here repaints on its own. Each draw moves the painted box a tenth of the way toward the
 * target last given to drawLine, so repeated draw calls animate the box into place. onLayout
 * supplies the four slots the bitmap row is painted into.
 */
package cn.calrilia.check.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.calrilia.check.R;

import java.util.ArrayList;
import java.util.List;

public class SVDraw extends SurfaceView implements SurfaceHolder.Callback{
    
    protected SurfaceHolder sh;  
    
    /** 显示区域的宽度. */
    protected int mWidth;  
   
    /** 显示区域的高度. */
    protected int mHeight; 
    
    /**录入入库的照片[前四张]**/
    private List<Bitmap> bmList = null;
    
    /**
     * Four destination rectangles along the top of the view, empty until the first layout pass;
     * draw scales bitmap i into slot i, so bmList must hold no more entries than there are slots.
     */
    private List<RectF> rectList = null;
    
    /**测试比中的快照*/
    private Bitmap testPreviewBm = null;
    /**当前比中数*/
    private String save_count = null;
    
	public SVDraw(Context context, AttributeSet attrs) {
		super(context,attrs);
		sh = getHolder();
		sh.addCallback(this);
		sh.setFormat(PixelFormat.TRANSPARENT);
		// Together with the transparent pixel format this puts the surface above the window, so
		// cleared pixels show what lies beneath.
		setZOrderOnTop(true);
		
		bmList = new ArrayList<Bitmap>();
		rectList = new ArrayList<RectF>();
	}
	@SuppressLint("DrawAllocation")
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// right/4 and bottom/6 are integer divisions before widening to float, e.g. right=1080
		// gives slots 270 wide and bottom=1920 gives 320 high. Each layout pass replaces the four
		// slots at once (the drawing thread may be reading them), so draw() uses the latest size's.
		float rectW = right/4;
		float rectH = bottom/6;
		RectF rectF = null;
		List<RectF> slots = new ArrayList<RectF>();
		for(int i=0;i<4;i++){
			rectF = new RectF(rectW * i, top, rectW * (i + 1), rectH);
			slots.add(rectF);
		}
		rectList = slots;
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		mWidth = w;  
		mHeight = h;  
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {}
	
	void clearDraw(){  
        //开启一个Canvas画布  
        Canvas canvas = sh.lockCanvas();  
        //清屏，设置一个Color  
        canvas.drawColor(Color.BLUE);  
        //解锁画布  
        sh.unlockCanvasAndPost(canvas);
    }
	
	public void setPreviewBitmap(Bitmap bm){
		this.testPreviewBm = bm;
	}
	
	public void addBitmap(Bitmap newBm) {
		this.bmList.add(newBm);
	}
	
	public void clearBitmap(){
		this.bmList.clear();
	}
	
	public void setSaveCount(int save_count){
		this.save_count = save_count + "";
	}
	
	/**
	 * Moves the current target into last_* and sets every side of the target to -1, so isEmptyFace
	 * becomes true; the snapshot is recycled and dropped so the next draw skips it.
	 */
	public void drawNull(){
		drawLine(-1,-1,-1,-1);
		if(testPreviewBm != null && !testPreviewBm.isRecycled()){
			testPreviewBm.recycle();
			testPreviewBm = null;
		}
	}
	
	/**
	 * True before any drawLine call and after drawNull, since both leave all four target sides at
	 * -1.
	 */
	public boolean isEmptyFace(){
		return left== -1 && top == -1 && right==-1 && bottom==-1 ;
	}
	
	/**
	 * The previous target, not the eased box painted last frame, becomes the start point, so each
	 * new target restarts the animation from where the old target was.
	 */
	public void drawLine(int left,int top,int right,int bottom){
		last_left = this.left;
		last_top = this.top;
		last_right = this.right;
		last_bottom = this.bottom;
		
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
	
	/**
	 * last_* hold the box that is actually painted, eased toward the target fields below; all
	 * start at -1.
	 */
	private int last_top = -1;
	private int last_left = -1;
	private int last_bottom = -1;
	private int last_right = -1;
	private int top = -1;
	private int left = -1;
	private int bottom = -1;
	private int right = -1;
	
	/**
	 * 更新图像数据
	 */
	public void draw(){  
        Canvas canvas = sh.lockCanvas();  
        if (canvas == null)  return ; 
        // CLEAR mode wipes the previous frame to fully transparent pixels; drawing TRANSPARENT
        // with normal blending would leave the old frame in place.
        canvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);  
        Paint p = new Paint();  
        
        p.setAntiAlias(true);  
        p.setColor(Color.GREEN);  
        p.setStyle(Paint.Style.STROKE);  
        p.setStrokeWidth(5.50f); // 线宽  
        // setAlpha must follow setColor, because setColor replaces the alpha as well; the text
        // colour set below brings its own alpha back.
        p.setAlpha(100);
        
        // 将上一帧的框向当前位置逐步靠拢
        getOffsetLeft();
        // Return values are unused; each call moves one last_* side in place. Example: last_left
        // 100 with left 200 gives 110, then 119, then 127, and so on; once the gap is under 10 the
        // integer step is 0, so this box stops at 191.
        getOffsetTop();
        getOffsetRight();
        getOffsetBottom();
        // Still drawn when the target is -1 on every side, so after drawNull the box eases toward
        // the -1 corner instead of vanishing at once.
        canvas.drawRect(new Rect(last_left, last_top, last_right, last_bottom), p);
        if(null != testPreviewBm){
        	// Drawn at its own size with its top-left corner at (15,15).
        	canvas.drawBitmap(testPreviewBm, 15, 15, null);
        	if(null != save_count){
        		// A 22 px text size leaves room for the glyphs above a baseline 22 px below the
        		// snapshot: a 100 px snapshot ends at y 115, so its count sits on baseline 137.
        		p.setTextSize(22);
            	p.setColor(getResources().getColor(R.color.theme_green));
            	p.setTypeface(Typeface.DEFAULT);//设置字体
            	p.setAntiAlias(true);//去锯齿
            	p.setStyle(Paint.Style.FILL);
            	// 比中数写在快照下方
            	canvas.drawText(save_count, 15, 15 + testPreviewBm.getHeight() + 22, p);
        	}
        }
        if(bmList.size() > 0){
        	for(int i=0;i<bmList.size();i++){
        		// The null source rectangle scales the whole bitmap into slot i, stretching it to
        		// the slot's shape.
        		canvas.drawBitmap(bmList.get(i), null, rectList.get(i), null);
        	}
        }
        sh.unlockCanvasAndPost(canvas); 
    
	}  
	
	/**
	 * All four getters use the same rule: step a tenth of the gap, rounded toward zero by integer
	 * division.
	 */
	private int getOffsetLeft(){
		if(left < last_left){
			last_left -= Math.abs(last_left  - left)/10;
		}else if(left > last_left){
			last_left += Math.abs(last_left - left)/10;
		}
		return last_left;
	}
	
	private int getOffsetTop(){
		if(top < last_top){
			last_top -= Math.abs(last_top - top)/10;
		}else if(top > last_top){
			last_top += Math.abs(last_top - top)/10;
		}
		return last_top;
	}
	
	private int getOffsetRight(){
		if(right < last_right){
			last_right -= Math.abs(last_right - right)/10;
		}else if(right > last_right){
			last_right += Math.abs(last_right - right)/10;
		}
		return last_right;
	}
	
	private int getOffsetBottom(){
		if(bottom < last_bottom){
			last_bottom -= Math.abs(last_bottom - bottom)/10;
		}else if(bottom > last_bottom){
			last_bottom += Math.abs(last_bottom - bottom)/10;
		}
		return last_bottom;
	}
}
