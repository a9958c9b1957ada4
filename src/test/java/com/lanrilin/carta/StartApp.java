package com.lanrilin.carta;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrilin.carta.activities.MenuActivity;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import tools.Params;

/**
 * Starts the app as its launcher does, under Robolectric, with the game-server stand-in running,
 * and prints what the screen shows. Run by the README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		TestSupport.idle();
		new GameServer(Params.GAME_LOCATION).start();
		System.out.println("== " + menu.getClass().getSimpleName());
		print(shadowOf(menu).getContentView(), "");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			print(dialog.getWindow().getDecorView(), "");
		}
	}

	private static void print(View v, String indent) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE)
			System.out.println(indent + v.getClass().getSimpleName() + ": " + ((TextView) v).getText()
					+ (v.isEnabled() ? "" : " (disabled)"));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
	}
}
