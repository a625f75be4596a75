package com.garraro.snow;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.ScreenUtils;

/**
 * Writes the current frame as a PNG file in local storage. Each call takes the next free name:
 * screenshot0.png, screenshot1.png, and so on.
 */
public class Screenshot {

	public static void saveScreenshot() {

		int width = Gdx.graphics.getBackBufferWidth();
		int height = Gdx.graphics.getBackBufferHeight();

		// Flipped, since GL's rows start at the bottom and the PNG's at the top.
		byte[] pixels = ScreenUtils.getFrameBufferPixels(0, 0, width, height, true);

		Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
		BufferUtils.copy(pixels, 0, pixmap.getPixels(), pixels.length);

		int counter = 0;
		FileHandle file = Gdx.files.local("screenshot" + counter + ".png");
		while (file.exists()) {
			counter++;
			file = Gdx.files.local("screenshot" + counter + ".png");
		}

		PixmapIO.writePNG(file, pixmap);
		pixmap.dispose();
	}
}
