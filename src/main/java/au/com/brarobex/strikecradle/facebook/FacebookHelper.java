/*
 * Wraps the Facebook SDK session flow for an Activity context. One method opens a new session that
 * asks for the email permission through the web login dialog. The other takes an open session and
 * reads the user's access token, first and last name and email into a UserInfoTemplate. The held
 * Context is cast to Activity in both paths, so it must be one. Results reach the caller only
 * through UserinfoCallback, after the asynchronous /me request completes.
 */
package au.com.brarobex.strikecradle.facebook;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class FacebookHelper {
	private Context mContext;

	public FacebookHelper(Context context)
	{
		this.mContext = context;
	}


	public void createNewSessionWithPermissions() {
		List<String> permissions = new ArrayList<String>();
		permissions.add("email");
		Session currentSession = new Session.Builder(mContext).build();
		Session.setActiveSession(currentSession);
		if (!currentSession.isOpened()) {
			Session.OpenRequest openRequest = new Session.OpenRequest((Activity) mContext);
			openRequest.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);//use only facebook client webpage
			
			openRequest.setCallback(new Session.StatusCallback() {

				@Override
				public void call(Session session, SessionState state,
						Exception exception) {
					if (exception!=null) {
						exception.printStackTrace();
					}
				}
			});
			openRequest.setPermissions(permissions);
			// The session opened for publish is this newly built one, which replaces the session
			// set active above; the permissions and callback travel in openRequest.
			Session session = new Session.Builder(mContext).build();
			Session.setActiveSession(session);
			session.openForPublish(openRequest);
		}
	}
	
	public void getUserData(Session session , final UserinfoCallback callback) {
		final UserInfoTemplate userInfoTemplate = new UserInfoTemplate();
		// When the given session is not opened nothing happens and the callback is never called.
		if (session.isOpened()) {
			Session.openActiveSession((Activity) mContext, true,
					new Session.StatusCallback() {

						// callback when session changes state
						@SuppressWarnings("deprecation")
						@Override
						public void call(final Session session, SessionState state,
								Exception exception) {

							if (session.isOpened()) {

								// make request to the /me API
								Request.executeMeRequestAsync(session,
										new Request.GraphUserCallback() {

											@Override
											public void onCompleted(
													GraphUser user,
													Response response) {
												try {
													if (user != null) {
														
															userInfoTemplate.setUserAccessToen(session.getAccessToken());
															userInfoTemplate.setUserFirstName(user.getFirstName());
															userInfoTemplate.setUserLastName(user.getLastName());
													
															// A missing email only shows a toast; the template
															// is still delivered with the token and names.
															if(user.getProperty("email")==null)
														        {
														        	 Toast.makeText(mContext, "email not accessible", 1000).show();
														        }
														        else
														        {
														        	// getString can throw a JSON exception, which lands
														        	// in the catch below: the token is cleared and the
														        	// callback gets null.
														        	userInfoTemplate.setUserEmail(user.getInnerJSONObject().getString("email"));
														            Log.d("FBUSERDETAILS","email: "+user.asMap().get("email").toString());
														        }
													
														callback.success(userInfoTemplate);
														Log.d("FBUSERDETAILS", "fname: "
																+ user.getFirstName());
														Log.d("FBUSERDETAILS", "lname: "
																+ user.getLastName());

													} else {
														callback.success(null);
													}
												} catch (Exception e) {
													// Any failure while filling the template closes the
													// session and wipes its stored token, so the next
													// login starts over.
													session.closeAndClearTokenInformation();
													Log.d("FBUSERDETAILS",
															"error is " + e);
													e.printStackTrace();
													callback.success(null);

												}
											}
										});
							}
						}
					});
		}
	}

}
