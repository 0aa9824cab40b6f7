/*
 * Shows a fixed product web page in an embedded WebView with JavaScript enabled, and hides the
 * progress bar when loading reports 100 percent. Back does not leave directly but hands over to
 * Validations.backalert.
 */
package au.com.brarobex.strikecradle;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import au.com.brarobex.strikecradle.utils.Validations;

import com.actionbarsherlock.app.SherlockActivity;

public class Activity_Website extends SherlockActivity {
	
	private final String mUrl = "http://www.vendor.example/products/car-cradles";
	private WebView mWebview;
	private ProgressBar mProgressBar;

	@Override
	public void onBackPressed() {
		// super.onBackPressed() is not called, so what happens next is left to backalert.
		Validations.backalert(this,"Strike Alpha Cradle", "Are you sure to exit?");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_website);
		
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
		
		mWebview = (WebView) findViewById(R.id.webview_buy);
		// Null restores the WebView's default user-agent string.
		mWebview.getSettings().setUserAgentString(null);
		mWebview.getSettings().setJavaScriptEnabled(true);
		mWebview.setWebChromeClient(new WebChromeClient() { 		   
		   @Override 
		   public void onProgressChanged(WebView view, int newProgress) {  
		     super.onProgressChanged(view, newProgress);
		     // Values below 100 leave the bar as it is, and once hidden it is not shown again
		     // here.
		     if(this != null && newProgress == 100)
		    	 mProgressBar.setVisibility(View.GONE);
		   }
		  });
		mWebview.loadUrl(Activity_Website.this.mUrl);
	}
}
