/*
 * Draws one animated sprite that homes in on the last shot point until gp.padaem is set, after
 * which it pulses in size and floats bmp2 upward with a side-to-side sway. onDraw is the entry
 * point: it calls update to advance the state, then paints the sprite frame, a ring of white dots
 * and, while falling, bmp2. All sizes scale from gp.zzzsh and gp.zzzvs. Each update writes
 * position and row data into shared gp fields.
 */
package com.alsatro.rod;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class Bullet {
	public int x;
	public int y;
	int top;
	public int width;
	public int height;
	/**
	 * The sheet is 9 frames across and 2 rows down; napd picks the row, 0 while homing and 1 while
	 * falling.
	 */
	private static final int BMP_ROWS = 2;
	private static final int BMP_COLUMNS = 9;
	public int currentFrame = 0;
	private GameView gameView;
	private Bitmap bmp;
	/**
	 * Set from gp.index at construction; update recomputes it every frame, so the speed follows
	 * gp.index.
	 */
	private int mSpeed = (int)(20*gp.index);
	private Paint paint;
	private Bitmap bmp2;
	public int width_p2 ;
	public int height_p2 ;
	public int width_p ;
	public int height_p ;
	public int napd=0;
	float distance =1;
	int frameTick = 0;
	public int xp=0;
	public int yp=0;
	public int speed;
	int shag=1;
	int pulseStepW;
	int pulseStepH;
	int shag_pm=1;
	float shag_p=0;
	public int temp=0;
	private int uvelich=0;
	boolean odinraz = true;
	public int width2 ;
	public int height2 ;
	public float angle=0;
	public int xs =0;
	public int ys=0;

	public Bullet(GameView gameView, Bitmap bmp, int x, int y, Bitmap bmp2) {
		this.width_p = bmp2.getWidth();
		this.height_p = bmp2.getHeight();
		this.width_p2 = gp.zzzsh;
		this.height_p2 = gp.zzzvs;
		this.width = bmp.getWidth() / BMP_COLUMNS;
		this.height = bmp.getHeight() / BMP_ROWS;
		this.width2 = gp.zzzsh;
		this.height2 = gp.zzzvs;
		this.temp=0;
		this.gameView = gameView;
		this.bmp = bmp;
		this.bmp2 = bmp2;
		this.x = x;
		this.y = y;
		paint = new Paint();
		paint.setColor(Color.parseColor("#ffffff"));
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
	}

	private void update() {
		if(!gp.padaem|gp.pobeda){
					napd=0;
				// temp counts 0 to 3, so the frame advances on every fourth call and wraps after 9
				// frames.
				if(this.temp>2){
					this.currentFrame = ++this.currentFrame % BMP_COLUMNS;
					 this.temp=0;
				}else{
					this.temp++;
				}

				this.distance =(float) Math.sqrt(((int)(Math.pow((GameView.shotX-this.x), 2)+Math.pow((GameView.shotY-this.y), 2))));
				mSpeed = (int)(20*gp.index);
			// Steps mSpeed pixels along the unit vector toward the shot, but only if the new point
			// stays positive on both axes, GameView.estk is set and the game is not won; otherwise
			// the sprite holds still.
			if((((int)(this.x + ((GameView.shotX-this.x)/this.distance)*(mSpeed))>0)&((int)(this.y + (GameView.shotY-this.y)/this.distance*(mSpeed))>0))&GameView.estk&!gp.pobeda){

								this.x = (int)(this.x + ((GameView.shotX-this.x)/this.distance)*(mSpeed));
                                this.y = (int)(this.y + (GameView.shotY-this.y)/this.distance*(mSpeed));
								// Snaps onto the target once it is within one step on both axes,
								// so it lands exactly there instead of stepping past it.
								if(Math.abs(this.x-GameView.shotX)<mSpeed&Math.abs(this.y-GameView.shotY)<mSpeed){
									this.x= GameView.shotX;
									this.y= GameView.shotY;}
				}
				gp.xxx = this.x;
				gp.yyy = this.y;
			}else{

				// remember where the fall started
				if(odinraz ){
					  this.xp=this.x;
					  this.yp=this.y;
					  odinraz =false;
				  }
				// bmp2 grows by a twentieth of gp.zzzsh per frame until it is 1.5 times that
				// width.
				if(width_p2<gp.zzzsh*1.5){
					width_p2 = width_p2+gp.zzzsh/20;
					height_p2= height_p2+gp.zzzvs/20;
				}

				// rise while swaying from side to side
				 this.yp = this.yp - gp.zzzvs/5;
				if(shag_p>1){
					shag_pm =-1;
				}
				if(shag_p<-1){
					shag_pm =1;
				}
				shag_p+=shag_pm*0.05;
				// shag_p swings between about -1 and 1 in 0.05 steps, so xp sways sideways by up
				// to a tenth of gp.zzzvs per frame.
				this.xp = (int) (this.xp +shag_p*(gp.zzzvs/10));
				napd=1;
				if(this.temp>2){
					this.currentFrame = ++this.currentFrame % BMP_COLUMNS;
					 this.temp=0;
				}else{
					this.temp++;
				}
				// pulse the size up and down over 19 steps
				if(uvelich==0){
					pulseStepW = gp.zzzsh/20;
                    pulseStepH= gp.zzzvs/20;
                    shag=1;
				}
				// The direction flips at 19 and again at 0, so width2 swings between gp.zzzsh and
				// 19 steps larger.
				if(uvelich==19){
					pulseStepW = gp.zzzsh/20*-1;
                    pulseStepH= gp.zzzvs/20*-1;
                    shag=-1;
				}
				this.width2 = this.width2+pulseStepW;
                this.height2 =this.height2+pulseStepH;
                uvelich = uvelich +shag;
			}


			this.top = this.y - this.height2 / 2;

			// Maps the top edge to a row of height gp.zzzvs. If that row leaves the four-row
			// window starting at butt_y_ya, the window restarts one row above it, clamped to
			// 2..18. E.g. zzzvs 50 and top 600 give row 12, so a window at 5 moves to 11.
			if (((Math.round(this.top/gp.zzzvs)>gp.butt_y_ya+3)|(Math.round(this.top/gp.zzzvs)<gp.butt_y_ya))) {
				gp.butt_y_ya = (int)(Math.round(this.top/gp.zzzvs)-1);
				if(gp.butt_y_ya >18){
					gp.butt_y_ya =18;
				}
				if(gp.butt_y_ya <2){
					gp.butt_y_ya =2;
				}
			}
	}

	public void onDraw(Canvas canvas) {
		update();

		int srcX = this.currentFrame * this.width;
		int srcY = (this.napd) * this.height;

		Rect src = new Rect(srcX, srcY, srcX + this.width, srcY + this.height);
		Rect dst = new Rect(this.x - this.width2 / 2,this.y -this. height2 / 2,
                this.x + this.width2 / 2, this.y + this.height2 / 2);
		canvas.drawBitmap(this.bmp, src, dst, null);
		// Dots lie on an ellipse 1.5 times the sprite size. angle also grows by 10 per dot, so the
		// dots sit 40 degrees apart and the ring rotates from frame to frame.
		for (int i = 0; i < gp.schit_kol_i; i++) {
            this.xs = (int) (this.x+Math.cos((this.angle+i*30)*3.14/180)*this.width2*1.5);
            this.ys = (int) (this.y+Math.sin((this.angle+i*30)*3.14/180)*this.height2*1.5);
            this.angle+=10;
            canvas.drawCircle(this.xs,this.ys , gp.zzzsh/10, this.paint);
        }
		// bmp2 is no longer drawn once yp has risen to -width_p2 or above.
		boolean visible = this.yp >-this.width_p2;
				if (((gp.padaem) & visible) && !gp.pobeda) {
					Rect dst2 = new Rect(this.xp - this.width_p2 / 2, (this.yp-this.height_p2/2),
							(this.xp + this.width_p2 / 2), this.yp+(this.height_p2/2));
					canvas.drawBitmap(this.bmp2, null, dst2, null);

				}

	}
}
