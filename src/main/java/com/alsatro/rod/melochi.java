/*
 * Draws one sprite, stretched into a rectangle sized from the gp cell dimensions and placed on the
 * grid cell given to the constructor. Each onDraw runs update first and then paints the whole
 * bitmap. While neither dell nor dell2 is set, the sprite stays in place and its frame follows
 * gp.svet, so it flickers from 50 upward. Once either flag is set it moves off: type 0 goes
 * diagonally while growing, and other types follow the step vector the constructor fixed for types
 * 2 and 3.
 */
package com.alsatro.rod;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.Random;

public class melochi
{
        private GameView gameView;
        private Bitmap bmp;
        public int x;
        public int y;
        public int width;
        public int height;
        public int width2;
        public int height2;
        public float angle = 0;
        public int currentFrame = 0;
        private static final int BMP_ROWS = 1;
        private static final int BMP_COLUMNS = 1;
        public boolean ris = false;
        public boolean dell = false;
        public boolean dell2 = false;

        public int napd = 0;
        public int napdu = 1;
        public boolean dead = false;
        public int tipp;
        public int speed;
        public int speed2;
        public int rand;
        int tipvraga;
        float distance;
        int stepX;
        int stepY;

        public int xs;
        /**
         * This field is static and replaced on every construction, so all instances share the most
         * recent generator.
         */
        private static Random random;
        public int xb;
        public int yb;
        public double msh;

public melochi(GameView gameView, Bitmap bmp, int tipvr, int xx, int yy)
{
        random = new Random();
        this.tipvraga = tipvr;
        this.speed = (int) (50 * gp.index);
        this.width = bmp.getWidth() / BMP_COLUMNS;
        this.height = bmp.getHeight() / BMP_ROWS;
        if (tipvr > 0)
        {
                this.width2 = gp.zzzsh * 2;
                this.height2 = gp.zzzvs * 2;
        } else
        {
                this.width2 = gp.zzzsh;
                this.height2 = gp.zzzvs;
        }
        this.gameView = gameView;
        this.bmp = bmp;
        this.x = gp.zzzsh * xx;
        this.y = gp.zzzvs * yy;

        if (tipvr == 2)
        {
                // Step vector toward the top-left corner with a length of about speed: from (300,
                // 400) with speed 50 the distance is 500, so stepX is -30 and stepY is -40.
                distance = (float) Math.sqrt((int) (Math.pow(0 - x, 2) + Math.pow(0 - y, 2)));

                stepX = (int) ((0 - x) / distance * speed);
                stepY = (int) ((0 - y) / distance * speed);

        }
        if (tipvr == 3)
        {
                // Same scheme, but aimed at the point (1.5 × zzzsh, 0).
                distance = (float) Math.sqrt((int) (Math.pow(gp.zzzsh * 1.5 - x, 2) + Math.pow(0 - y, 2)));

                stepX = (int) ((gp.zzzsh * 1.5 - x) / distance * speed);
                stepY = (int) ((0 - y) / distance * speed);

        }
}

private void update()
{

        currentFrame = 0;


        if (!dell & !dell2)
        {
                if (gp.svet > 50)
                { currentFrame = 1; }
                if (gp.svet > 51)
                { currentFrame = 2; }
                if (gp.svet > 52)
                { currentFrame = 3; }
                if (gp.svet > 53)
                { currentFrame = 4; }
                if (gp.svet > 54)
                { currentFrame = 5; }
                if (gp.svet > 55)
                { currentFrame = 6; }
                if (gp.svet > 56)
                { currentFrame = 7; }
                if (gp.svet > 57)
                { currentFrame = 8; }
                if (gp.svet > 58)
                { currentFrame = 9; }
                if (gp.svet > 59)
                { currentFrame = 10; }


                // The frame number ends up equal to gp.svet, and onDraw only checks whether it is
                // below 50.
                currentFrame = gp.svet;
        } else
        {
                if (tipvraga == 0)
                {


                        currentFrame = 0;

                        x += speed;
                        y -= speed;

                        // The integer compound assignment truncates: a size of 20 grows to 22, 24,
                        // 26, while any size below 10 never grows.
                        width2 *= 1.1;
                        height2 *= 1.1;
                } else
                {
                        // stepX and stepY stay 0 for types other than 2 and 3, so those sprites do
                        // not move here.
                        x += stepX;
                        y += stepY;
                }

        }
}

public void onDraw(Canvas canvas)
{



        update();

        if (currentFrame < 50 | dell2)
        {
                Rect src = new Rect(0, 0, width , height);
                Rect dst = new Rect(x, y, x + width2, y + height2);
                canvas.drawBitmap(bmp, src, dst, null);

        } else
        {
                // When the frame is 50 or more and dell2 is unset, the sprite is painted on
                // roughly one draw in four, which makes it flicker.
                if (random.nextInt(4) == 1)
                {
                        Rect src = new Rect(0, 0, width , height);
                        Rect dst = new Rect(x, y, x + width2, y + height2);
                        canvas.drawBitmap(bmp, src, dst, null);

                }
        }

}

}
