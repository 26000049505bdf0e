/*
 * Rotates interstitial ads from three ad networks for one Android activity. The constructor loads
 * each provider, then reorders or disables slots from a semicolon-separated order string. That
 * string comes from a resource or is fetched in the background. showNext picks a slot by mode and
 * calls its show, which runs on the UI thread. If that slot's ad is ready, it shows it and moves
 * currentIndex on; if not, it calls advance to try the next non-null slot. currentIndex, failCount
 * and slotCount are shared by every slot and the controller.
 */
package app.interstitial;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import app.interstitial.game.GameHost;
import c.d.g0.k.d.r;
import c.d.g0.k.d.s;
import c.d.g0.k.d.t;
import c.d.g0.k.l;

import com.facebook.ads.InterstitialAdActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.kibiteam.kookyworld.R;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

public class InterstitialController 
{
	/**
	 * SEQUENCE resumes from the slot after the last one shown, while FALLBACK restarts at the
	 * first slot on every showNext.
	 */
	public enum OrderMode 
	{
		SEQUENCE,
		FALLBACK
	};

	public interface AdSlotMarker {};
	
	//SETTINGS
	public String tag = "AdsController";
	public boolean useRemoteOrder = false;
	/**
	 * Sizes both slot arrays in the constructor, then drops by one for each provider that
	 * parseOrder disables, which narrows the modulo range used for currentIndex.
	 */
	public int slotCount = 3;
	public OrderMode order = OrderMode.SEQUENCE;
	public String adMobId;
	public String facebookId;
	public String startAppId;
	//END OF SETTINGS
	
	//ABSTRACT SLOT
	public abstract class AdSlot implements AdSlotMarker 
	{
		public abstract void load();
		public abstract void show();
		
		/**
		 * failCount is reset in showNext, and a failing show calls advance again, so the chain
		 * stops after slotCount attempts; with three slots all unready, slots 0, 1 and 2 are each
		 * tried once and failCount ends at 3.
		 */
		public void advance()
		{
			failCount ++;
			
			if(failCount < slotCount)
			for (int i = 0; i < slots.length; i ++) 
			{
				
				currentIndex = (currentIndex + 1) % slotCount;
				if(slots[currentIndex] != null)
				{
					slots[currentIndex].show();
					break;
				}
			}
		}
		
	}
	
	public class StartAppSlot extends AdSlot
	{
		public StartAppAd startAppAd;

		@Override
		public void load()
		{
			StartAppSDK.init(activity, startAppId, false);
			startAppAd = new StartAppAd(activity);
			startAppAd.loadAd();
		}
		
		@Override
		public void show()
		{
			activity.runOnUiThread(new Runnable()
			{

				@Override
				public void run() 
				{
					if(startAppAd.isReady())
					{
						// The index moves past this slot before showing, so the next SEQUENCE call
						// starts at the following slot; the ad is reloaded at once for that later
						// call.
						currentIndex = (currentIndex + 1) % slotCount;
						startAppAd.showAd();
						startAppAd.loadAd();
					}
					else
						advance();
				}				
			});
		}
	}
	
	public class FacebookSlot extends AdSlot
	{
		public c.d.g0.f_2 facebookAd;

		@Override
		public void load() 
		{
			facebookAd = new c.d.g0.f_2(activity, facebookId);
			// All four callbacks are empty, so nothing here reacts to load or error events.
			facebookAd.f = new c.d.g0.g()
			{

				@Override
				public void a(c.d.g0.a_2 arg0) 
				{		
				}

				@Override
				public void a(c.d.g0.a_2 arg0, c.d.g0.b_2 arg1) 
				{
				}

				@Override
				public void b(c.d.g0.a_2 arg0) 
				{
				}

				@Override
				public void c(c.d.g0.a_2 arg0) 
				{
				}
				
			};
			facebookAd.a();
		}

		@Override
		public void show() 
		{
			activity.runOnUiThread(new Runnable()
			{

				@Override
				public void run() 
				{
					c.d.g0.f_2 ad = facebookAd;
					boolean loaded = ad.d;
					if(loaded)
					{
						currentIndex = (currentIndex + 1) % slotCount;

						// shows the loaded Facebook interstitial through its display controller
						if(!loaded)
						{
							c.d.g0.g listener = ad.f;
							if(listener != null)
							{
								c.d.g0.b_2 error = c.d.g0.b_2.b;
								listener.a(ad, error);
							}
						}
						else
						{
							l controller = ad.c_4;
							// These checks throw if nothing is ready or if this controller was
							// already started; setting j makes a second start on the same
							// controller throw.
							if(controller.k_2 == null)
								throw new IllegalStateException("no adapter ready to start");
							if(controller.j)
								throw new IllegalStateException("ad already started");
							controller.j = true;
							c.d.g0.k.n.a_2 adType = controller.k_2.a();
							switch(adType)
							{
								case INTERSTITIAL:
								{
									r adapter = (r) controller.k_2;
									// When adapter.i is false, the error goes to the adapter's
									// listener and no activity is launched, but ad.e and ad.d are
									// still set below.
									if(!adapter.i)
									{
										c.d.g0.k.d.e_2 adapterListener = adapter.h;
										if(adapterListener != null)
										{
											c.d.g0.b_2 error = c.d.g0.b_2.b;
											adapterListener.a(adapter, error);
										}
										break;
									}
									Intent intent = new Intent(adapter.b, InterstitialAdActivity.class);
									t data = adapter.j;
									intent.putExtra("markup", c.d.g0.k.o.f_2.a(data.a_5));
									intent.putExtra("activation_command", data.b);
									intent.putExtra("native_impression_report_url", data.c_4);
									intent.putExtra("request_id", data.h);
									intent.putExtra("viewability_check_initial_delay", data.i);
									intent.putExtra("viewability_check_interval", data.j);
									Display defaultDisplay = ((WindowManager) adapter.b.getSystemService("window"))
										.getDefaultDisplay();
									DisplayMetrics metrics = new DisplayMetrics();
									defaultDisplay.getMetrics(metrics);
									intent.putExtra("displayRotation", defaultDisplay.getRotation());
									intent.putExtra("displayWidth", metrics.widthPixels);
									intent.putExtra("displayHeight", metrics.heightPixels);
									intent.putExtra("isTablet", adapter.c_4);
									intent.putExtra("adHeight", adapter.d);
									intent.putExtra("adWidth", adapter.e);
									intent.putExtra("adInterstitialUniqueId", adapter.a);
									intent.putExtra("useNativeCloseButton", adapter.f);
									intent.putExtra("viewType", InterstitialAdActivity.e_2.DISPLAY);
									// adapter.b is the context used to build the intent, and this
									// flag lets startActivity succeed even when that context is
									// not an Activity.
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									adapter.b.startActivity(intent);
									break;
								}
								case BANNER:
								{
									View adView = controller.l_2;
									if(adView != null)
									{
										controller.a_5.a(adView);
										controller.f();
									}
									break;
								}
								case NATIVE:
									if(((s) controller.k_2).a == null)
										throw new IllegalStateException("ad is not ready or already displayed");
									controller.a_5.b();
									break;
								default:
									break;
							}
							// After any branch ad.d is cleared, so the next show on this slot
							// takes the else path, which calls a() again and passes on to the next
							// slot.
							ad.e = true;
							ad.d = false;
						}
					}
					else
					{
						facebookAd.a();
						advance();
					}
				}				
			});
		}
	}
	
	public class AdMobSlot extends AdSlot
	{
		public InterstitialAd adMobAd;
		
		@Override
		public void load()
		{
			adMobAd = new InterstitialAd(activity);
			adMobAd.setAdUnitId(adMobId);
			adMobAd.setAdListener(new AdListener()
			{
				  @Override
				  public void onAdClosed() 
				  {
					// Reloading on close keeps an ad ready for the next showNext, while a failed
					// load is only noticed later through isLoaded in show.
					requestAd();
				  }				  
				  
				  @Override public void onAdFailedToLoad(int errorcode) 
				  {					  
					  super.onAdFailedToLoad(errorcode);
				  }
			});

			requestAd();
		}

		public void requestAd() 
		{
			AdRequest request = new AdRequest.Builder()
			.addTestDevice("D4D7F51D47B7155B6A4AB77E51752268")
			.build();
			
			adMobAd.loadAd(request);
		}

		@Override
		public void show() 
		{
			activity.runOnUiThread(new Runnable()
			{

				@Override
				public void run() 
				{
					if(adMobAd.isLoaded())
					{						
						adMobAd.show();
						currentIndex = (currentIndex + 1) % slotCount;
					}		
					else
					{
						// A fresh request is made for a later call before falling through to the
						// next slot.
						requestAd();
						advance();
					}
				}				
			});
		}
	}

	public Activity activity;
	/**
	 * Display positions after parseOrder; trailing entries can be null once providers are
	 * disabled.
	 */
	public AdSlot[] slots;
	/**
	 * Fixed provider order by index: AdMob 0, Facebook 1, StartApp 2, which parseOrder's position
	 * numbers refer to.
	 */
	public AdSlot[] slotProviders;
	public int currentIndex = 0;
	public int failCount = 0;

	/**
	 * Counts interstitial calls between skips when video ads share the frequency.
	 */
	public int frequencyCounter = 0;

	//CONSTRUTOR
	public InterstitialController(Activity activity) 
	{
		adMobId = activity.getString(R.string.admob_id);
		facebookId = activity.getString(R.string.facebook_audience_network_id);
		startAppId = activity.getString(R.string.startapp_id);

		this.activity = activity;
		slots = new AdSlot[slotCount];
		slotProviders = new AdSlot[slotCount];

		slotProviders[0] = new AdMobSlot();
		slotProviders[1] = new FacebookSlot();
		slotProviders[2] = new StartAppSlot();

		//LOAD PROVIDERS
		for (int i = 0; i < slots.length; i ++) 
		{
			// slots starts identical to slotProviders, so a missing or unparsable order string
			// still leaves every slot usable.
			slotProviders[i].load();
			slots[i] = slotProviders[i];
		}		

		//ORDER OF SHOWING
		if(useRemoteOrder)
			new OrderDownloadTask().execute();
		else
			parseOrder(activity.getString(R.string.interstitial_ads_control));
	}

	/**
	 * Expects a mode word followed by one position per provider; any word other than "sequence"
	 * means FALLBACK. For example, "fallback;1;0;2" puts AdMob at index 0 and disables Facebook,
	 * which nulls slot 2 and lowers slotCount to 2. It then puts StartApp at index 1, giving
	 * [AdMob, StartApp, null].
	 */
	public void parseOrder(String input)
	{		
		try
		{					
			String s = input;
			
			s = s.toLowerCase();
			String[] parts = s.split(";");
	
	
			// slots.length stays 3 even after slotCount drops, so a wrong part count leaves the
			// order unchanged; a non-numeric part throws, and the catch leaves earlier changes in
			// place.
			if(parts.length == slots.length + 1)
			{
				String str = "" + parts[0];
				
				if(parts[0].equals("sequence"))
					order = OrderMode.SEQUENCE;
				else
				{
					order = OrderMode.FALLBACK;				
				}
				int lastSlot = slots.length - 1;
				//PARSES AN ARRAY ITEM AND USES IT TO REORDER.
				for (int i = 0; i < slots.length; i++) 
				{
					if(Integer.parseInt(parts[i + 1]) > 0)
						slots[Integer.parseInt(parts[i + 1]) - 1] = slotProviders[i];
					else
					{
						slots[lastSlot] = null;
						slotCount --;
						lastSlot --;
					}
				}
			}						
		}
		catch(Exception e)
		{
			String err = "Error parsing configuration file:\n";		       	   	 
			String errorMsg = "" + err + e.toString();    
		}
	}

	//INTERFACE CALLS

	public void showNext(boolean premium)
	{
		if(premium)
			return;
		// With frequency 3, the counter goes 0 to 1 to 2 on two shown calls, and the third call
		// sees 2 and skips while resetting to 0.
		if (GameHost.instance.context.getString(R.string.show_video_ads_with_interstitials).equals("true")) {
			if (frequencyCounter == Integer.parseInt(GameHost.instance.context.getString(R.string.video_ads_frequency)) - 1) {
				frequencyCounter = 0;
				return;
			}
		}

		// Resetting here gives each showNext a fresh budget of slotCount attempts in advance.
		failCount = 0;	
		String orderMsg = "aa  " + order;

		if(order == OrderMode.SEQUENCE)
		{
			slots[currentIndex].show();
		}
		else if(order == OrderMode.FALLBACK)
		{
			// FALLBACK always starts from the first slot and relies on advance to move down the
			// list.
			currentIndex = 0;
			slots[currentIndex].show();
		}

		frequencyCounter ++;
	}

	//DOWNLOADS THE ORDER FILE AND ALTERS THE AD ORDER ACCORDANTLY
	public class OrderDownloadTask extends AsyncTask<Object, Object, Object>
	{

		@Override
		public void onPreExecute() 
		{			
		}

		@Override
		public Object doInBackground(Object... args) {

			try
			{
				//TENTA DOWNLOADEAR ARQUIVO DE CONFIGURACAO DO SERVIDOR
				URL url = new URL("https://adserver.example/config/ad_order_1.txt");
				BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
				String s = in.readLine();

				String versionMsg = "Version: " + s;

				// Only the first line of the response is parsed; any download or read failure is
				// caught, and the constructor's order stays.
				parseOrder(s);

				in.close();
			}
			catch(Exception e)
			{
				String err = "Downloading order Exception\n ";		       	   	 
				String errorMsg = "" + err + e.getMessage();    
			}

			return null;
		}

		@Override
		public void onPostExecute(Object result) {
			super.onPostExecute(result);  
		}};
}
