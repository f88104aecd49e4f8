/*
 * Places an end-of-round image in pixels from a position given in grid cells, chosen by its type
 * in the constructor. onDraw stretches the bitmap into that rectangle. Width and x scale by
 * gp.zzzsh, and height and y by gp.zzzvs.
 */
package com.alsatro.rod;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * End-of-round banner or button of GameView, placed on the 12 x 21 cell grid. Types: 1 win banner,
 * 3 loss banner, 2 yes, 4 retry, 5 no. No two of them overlap, because the hit test in
 * GameView.onTouchEvent checks every one, shown or not.
 */
public class Knopki {
	private GameView gameView;
	private Bitmap bmp;
	public int x;
	public int y;
	public int width2;
	public int height2;
	public int tipk;

	public Knopki(GameView gameView, Bitmap bmp, int tipk) {
		this.gameView = gameView;
		this.bmp = bmp;
		this.tipk = tipk;
		// клетки: x, y, ширина, высота
		float[] m;
		// Any type not listed, including 3, takes the loss banner's place. For example, with
		// gp.zzzsh 60, yes (2) starts at x 270 and is 180 wide, so it spans cells 4.5 to 7.5,
		// centred on 12 columns.
		switch (tipk) {
		case 1: // победа, над строкой кнопок
			m = new float[] { 1, 6, 10, 3 };
			break;
		case 2: // да, по центру
			m = new float[] { 4.5f, 13, 3, 2 };
			break;
		case 4: // повтор, слева
			m = new float[] { 1, 13, 3, 2 };
			break;
		case 5: // нет, справа
			m = new float[] { 8, 13, 3, 2 };
			break;
		default: // 3 проигрыш, в середине
			m = new float[] { 1, 9, 10, 3 };
			break;
		}
		// The casts truncate, so edges may be up to a pixel short of exact cell multiples.
		this.x = (int) (m[0] * gp.zzzsh);
		this.y = (int) (m[1] * gp.zzzvs);
		this.width2 = (int) (m[2] * gp.zzzsh);
		this.height2 = (int) (m[3] * gp.zzzvs);
	}

	public void onDraw(Canvas canvas) {
		Rect dst = new Rect(x, y, x + width2, y + height2);
		canvas.drawBitmap(bmp, null, dst, null);
	}
}
