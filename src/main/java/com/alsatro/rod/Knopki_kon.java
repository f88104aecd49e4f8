/*
 * Places one pop-up editor choice in pixels from its type. The tens digit picks the column and the
 * units digit the row. onDraw stretches the bitmap into the resulting 1.5 x 1.5 cell square.
 */
package com.alsatro.rod;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Pop-up choice of the editor: 21, 22 in a column under the bonus tool (x 3 to 4.5 cells), 31, 32,
 * 33 under the enemy tool (x 4.5 to 6). Each is 1.5 x 1.5 cells, starting below the toolbar band
 * (2 cells), so ConView.onTouchEvent finds it before the toolbar.
 */
public class Knopki_kon {
	private ConView conView;
	private Bitmap bmp;
	public int x;
	public int y;
	public int width2;
	public int height2;
	public int tipk;

	public Knopki_kon(ConView conView, Bitmap bmp, int tipk) {
		this.conView = conView;
		this.bmp = bmp;
		this.tipk = tipk;
		// 21, 22 -> столбец бонусов; 31..33 -> столбец врагов
		float kol = 3;
		// n is the row within the column, counted from 0 for the first choice (21 or 31).
		int n = tipk - 21;
		if (tipk > 30) {
			kol = 4.5f;
			n = tipk - 31;
		}
		this.width2 = (int) (1.5 * gp.zzzsh);
		this.height2 = (int) (1.5 * gp.zzzvs);
		this.x = (int) (kol * gp.zzzsh);
		// Rows stack down from cell 2. For example, 32 gives n 1, so y starts at 3.5 cells and x
		// at 4.5.
		this.y = (int) ((2 + 1.5 * n) * gp.zzzvs);
	}

	public void onDraw(Canvas canvas) {
		Rect dst = new Rect(x, y, x + width2, y + height2);
		canvas.drawBitmap(bmp, null, dst, null);
	}
}
