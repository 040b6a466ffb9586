package com.mivorio.dev230101.app279737;

import android.content.Context;
import android.widget.Toast;

public class Market226307 {
	public void runIntent(Context context) {                                
	    String sublink = context.getApplicationContext().getResources().getString(R.string.Market226307_sublink);
	    
	    if (MarketLinks.isAmazon()) {
	        String packageName = MarketLinks.getPackageName(sublink);
            // An empty package name shows a short toast instead of opening anything; either way
            // the method returns here.
            if (packageName.length() > 0) {
                // Open Amazon URL or Amazon Appstore Application
                MarketLinks.openLink(context,
                        "amzn://apps/" + packageName,
                        "http://www.amazon.com/gp/mas/dl/" + packageName);
            }
            else {
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
            return;
        }
	    else if (MarketLinks.isOtherStore()) {
	        String link = MarketLinks.getStoreLink(context, sublink);
	        
	        // A null or empty link opens nothing and shows no message.
	        if (link != null && !link.equals("")) {
	            MarketLinks.openLink(context, link, link);
	        }
	        return;
	    }

	    final String market = "market://";
	    final String webMarketUrls = "http://play.google.com/store/";
	    final String httpsWebMarketUrls = "https://play.google.com/store/";

	    String webPath;

	    // Only the web link depends on the prefix: "details?" and "developer?" add apps/ to the
	    // http base, "dev?" adds apps/ to the https base, and anything else goes straight after
	    // the http base. For example, "search?q=x" becomes webMarketUrls + "search?q=x".
	    if ( sublink.startsWith("details?") || sublink.startsWith("developer?") ) {
	        // apps
	        webPath = webMarketUrls + "apps/";
	    }
	    else if (sublink.startsWith("dev?")) {
	       // https developers
	        webPath = httpsWebMarketUrls + "apps/";
	    }
	    else {
	        // everything else
	        webPath = webMarketUrls;
	    }

	    MarketLinks.openLink(context, market + sublink, webPath + sublink);
	}    
}
