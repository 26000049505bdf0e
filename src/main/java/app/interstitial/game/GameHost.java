package app.interstitial.game;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import app.interstitial.InterstitialController;

/**
 * Launcher Activity: publishes itself for the ads code and starts the interstitial rotation.
 */
public class GameHost extends Activity
{
	public static GameHost instance;
	public Context context;
	public InterstitialController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		instance = this;
		context = this;
		controller = new InterstitialController(this);
	}
}
