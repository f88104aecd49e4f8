/*
 * Moves and draws one enemy whose behavior depends on tipv. It cuts a frame from a bitmap strip
 * and draws it into a rectangle one gp cell in size, and each onDraw calls update first, so motion
 * and animation advance once per draw. Type 1 counts temp_vr down and then chases gp.xxx, gp.yyy;
 * type 2 chases once go is set, while three red dots orbit it; type 3 slides back and forth across
 * the width. Movement waits for gp.padaem to be false and GameView.estk to be true.
 */
package com.alsatro.rod;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class vrags
{


        private GameView gameView;
        private Bitmap bmp;
        /**
         * The strip holds 10 frames by default; type 3 instead divides the width by 12 and wraps
         * its frame at 12.
         */
        private static int BMP_COLUMNS = 10;
        private static final int BMP_ROWS = 1;
        public int tipv;
        public boolean go = false;
        private boolean zvuk1raz = true;
        public int x;
        public int y;
        public int width;
        public int height;
        public int width2;
        public int height2;
        public float angle = 0;
        public float angle2 = 120;
        public float angle3 = 240;

        public int currentFrame = 0, temp = 0;
        /**
         * Countdown that drops by 0.04 per update, so it reaches zero after about 175 updates.
         */
        public float temp_vr = 7;

        /**
         * napd picks the strip row and stays 0 because there is a single row; napds is type 3's
         * horizontal direction, either 1 or -1.
         */
        public int napd = 0, napds = 1;
        public boolean dead = false;
        public int speed;
        public int speed2;
        public int rand;
        public int xs2;
        public int ys2;
        public int xs3;
        public int ys3;

        public int xs;
        public int ys;

public vrags(GameView gameView, Bitmap bmp, int tipv, int xx, int yy)
{
        this.tipv = tipv;
        this.width = bmp.getWidth() / BMP_COLUMNS;
        this.height = bmp.getHeight() / BMP_ROWS;
        this.width2 = gp.zzzsh;
        this.height2 = gp.zzzvs;
        this.gameView = gameView;
        this.bmp = bmp;
        this.xs = gp.xmax;
        this.x = xx;
        this.y = yy;
        this.speed = (int) (4 * gp.index);
        if (tipv == 3)
        {
                this.width = bmp.getWidth() / 12;
        }
}

private void update()
{

        switch (tipv)
        {
                case 1:

                        if (temp_vr > 0)
                        {
                                temp_vr -= 0.04;
                        } else
                        {
                                // zvuk1raz makes sound 8 play only once, on the first update after
                                // the countdown ends.
                                if (zvuk1raz)
                                {
                                        zvuk1raz = false;
                                        GameView.zvuk(8);
                                }
                        }

                        // temp runs from 0 to 3, so the frame advances on every fourth update and
                        // wraps from 9 back to 0.
                        if (temp > 2)
                        {
                                currentFrame = ++currentFrame % BMP_COLUMNS;
                                temp = 0;
                        } else
                        {
                                temp++;
                        }

                        if (temp_vr < 0 & !gp.padaem)
                        {
                                float distance = (float) Math.sqrt((int) (Math.pow(gp.xxx - x, 2) + Math.pow(gp.yyy - y, 2)));

                                // Setting speed to zero when the target is closer than one step
                                // keeps the enemy from overshooting; speed is restored once the
                                // target moves away.
                                if (distance < speed)
                                { speed = 0; } else
                                {
                                        speed = (int) (4 * gp.index);
                                }

                                if (GameView.estk)
                                {
                                        // Moves speed pixels along the unit vector, and the int
                                        // fields truncate: from (0, 0) toward (30, 40) at speed 4
                                        // the distance is 50, so the enemy lands on (2, 3).
                                        x += (gp.xxx - x) / distance * speed;
                                        y += (gp.yyy - y) / distance * speed;
                                }
                        }
                        break;
                case 2:

                        if (zvuk1raz & go)
                        {
                                zvuk1raz = false;
                                GameView.zvuk(8);
                        }

                        currentFrame = ++currentFrame % BMP_COLUMNS;


                        if (!gp.padaem & go)
                        {
                                float distance = (float) Math.sqrt((int) (Math.pow(gp.xxx - x, 2) + Math.pow(gp.yyy - y, 2)));

                                if (distance < speed)
                                { speed = 0; } else
                                {
                                        speed = (int) (4 * gp.index);
                                }

                                if (GameView.estk)
                                {
                                        x += (gp.xxx - x) / distance * speed;
                                        y += (gp.yyy - y) / distance * speed;
                                }
                        }


                        // Three points start 120 degrees apart on an ellipse with radii 3 × width2
                        // and 3 × height2 around the sprite's center. Each turns 10 degrees per
                        // update, so one lap takes 36 updates.
                        xs = (int) (x + width2 / 2 + Math.cos(angle * 3.14 / 180) * width2 * 3);
                        ys = (int) (y + height2 / 2 + Math.sin(angle * 3.14 / 180) * height2 * 3);
                        angle = angle + 10;

                        xs2 = (int) (x + width2 / 2 + Math.cos(angle2 * 3.14 / 180) * width2 * 3);
                        ys2 = (int) (y + height2 / 2 + Math.sin(angle2 * 3.14 / 180) * height2 * 3);
                        angle2 = angle2 + 10;

                        xs3 = (int) (x + width2 / 2 + Math.cos(angle3 * 3.14 / 180) * width2 * 3);
                        ys3 = (int) (y + height2 / 2 + Math.sin(angle3 * 3.14 / 180) * height2 * 3);
                        angle3 = angle3 + 10;

                        break;
                case 3:
                        // temp runs from 0 to 2, so type 3 advances a frame every third update.
                        if (temp > 1)
                        {
                                currentFrame = ++currentFrame % 12;
                                temp = 0;
                        } else
                        {
                                temp++;
                        }

                // Если движение - нет,то и двигаться не будем.
                        if (!gp.padaem & GameView.estk)
                        {
                                // If the next step of 2 × speed would leave the range 0 to xmax -
                                // width2, the direction flips before moving: with xmax 1000,
                                // width2 50, speed 4 and x 945, the step would reach 953, so x
                                // becomes 937.
                                if (x + speed * napds * 2 > gp.xmax - width2 | x + speed * napds * 2 < 0)
                                { napds = napds * (-1); }
                        // Перемещаем квадрат
                                x = x + speed * napds * 2;

                        }
                        break;
        }


}

public void onDraw(Canvas canvas)
{
        update();
        int srcX = currentFrame * width;
        int srcY = napd * height;
        Rect src = new Rect(srcX, srcY, srcX + width, srcY + height);
        Rect dst = new Rect(x, y, x + width2, y + height2); canvas.drawBitmap(bmp, src, dst, null);



        // A new red fill paint is built on every draw for the countdown text and the orbit dots.
        Paint paint2 = new Paint();
        paint2.setColor(Color.parseColor("#eb0f0f"));
        paint2.setStyle(Paint.Style.FILL);
        paint2.setTypeface(GameView.CF);
        paint2.setAntiAlias(true);


        switch (tipv)
        {
                case 1:
                        paint2.setTextSize( 30);
                        int t_vr = (int) temp_vr;
                        // The countdown is shown truncated to whole units, and only while it is
                        // above zero, with its baseline at the sprite's top edge.
                        if(t_vr>0) canvas.drawText(Integer.toString(t_vr), x,y, paint2);
                break;
                case 2:

                        // Dot radius is gp.zzzsh / 10 in integer division, so cells narrower than
                        // 10 pixels give a radius of 0.
                        canvas.drawCircle( xs, ys, gp.zzzsh/10,paint2);
                        canvas.drawCircle( xs2, ys2, gp.zzzsh/10,paint2);
                        canvas.drawCircle( xs3, ys3, gp.zzzsh/10,paint2);
                        break;
        }






}

}
