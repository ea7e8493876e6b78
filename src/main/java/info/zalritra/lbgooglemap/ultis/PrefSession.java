/*
 * Stores three boolean flags in a private shared-preferences file; each getter falls back to false
 * when its key was never written. All setters reuse the single editor made in the constructor.
 */
package info.zalritra.lbgooglemap.ultis;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefSession {
	private String keyName ="KEY_SESSION";
	private String keyText ="KEY_SESSION_TEXT";
	private String keyFind ="KEY_FIND_SESSION";
	private String prefName ="PREF_SESSION";
	private Context context;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	public PrefSession(Context context) {
		this.context =context;
		sharedPreferences =this.context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		editor =sharedPreferences.edit();
	}
	public boolean getFindSession() {
		return sharedPreferences.getBoolean(keyFind, false);
	}
	public boolean getSession() {
		return sharedPreferences.getBoolean(keyName, false);
	}
	public boolean getTextSession() {
		return sharedPreferences.getBoolean(keyText, false);
	}
	public void setFindSession(boolean status) {
		editor.putBoolean(keyFind, status);
		// commit writes to disk before returning, so the stored flag survives even if the process
		// ends right after.
		editor.commit();
	}
	public void setSession(boolean status) {
		editor.putBoolean(keyName, status);
		editor.commit();
	}
	public void setTextSession(boolean status) {
		editor.putBoolean(keyText, status);
		editor.commit();
	}
}
