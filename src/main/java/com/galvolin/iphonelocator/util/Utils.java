/*
 * Static helpers for dialogs, toasts, durations, radius checks and account storage. Accounts are
 * kept as one Gson JSON array under the "accounts" preference key. addAccount and updateAccount
 * read the whole list through getAccounts, change it in memory, and write the whole list back with
 * a synchronous commit.
 */
package com.galvolin.iphonelocator.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Circle;
import com.galvolin.iphonelocator.accountmanager.activity.AccountEntry;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Utils {
  
  /**
   * Creates String formatted for output as seconds, minutes and hours, e.g.
   * 30 sec, 10 min 30 sec, 2hr 15 min 30 sec
   * 
   * @param timeInSeconds
   *          time in seconds
   * @return String formatted for viewing
   */
  public static String formatDuration(int timeInSeconds) {
    String format = "";
    
    // 8130 gives sec 30, totalMin 135, min 15, hr 2.
    int sec = timeInSeconds % 60;
    // Subtracting sec first makes the division exact.
    long totalMin = ( timeInSeconds - sec ) / 60;
    long min = totalMin % 60;
    long hr = ( totalMin - min ) / 60;
    
    // Leading units that are zero are dropped, but inner zeros are kept: 90 gives "1 min 30 sec",
    // 3600 gives "1hr 0 min 0 sec".
    if ( hr == 0 && min == 0 ) {
      format = sec + " sec";
    } else if ( hr == 0 ) {
      format = min + " min " + sec + " sec";
    } else {
      
      format = hr + "hr " + min + " min " + sec + " sec";
    }
    
    return format;
  }
  
  public static void showToast( CharSequence text, Context contexttoUse ) {
    Toast.makeText( contexttoUse, text, Toast.LENGTH_LONG ).show();
  }
  
  public static String randomString() {
    return RandomText.generate();
  }
  
  public static void showDialog( Context context, String title, String mesage ) {
    new AlertDialog.Builder( context ).setTitle( title ).setMessage( mesage )
        .setPositiveButton( "Ok", new NoOpClickListener() ).show();
  }

  /**
   * True when the distance in meters to circle.getCenter() is at most circle.getRadius();
   * the boundary counts as within.
   */
  public static boolean isWithinRadius(LatLng userLocation, Circle circle) {
    float[] result = new float[2];
    // distanceBetween stores the distance in meters in result[0], which is the only element
    // compared here.
    Location.distanceBetween(userLocation.latitude, userLocation.longitude, circle.getCenter().latitude, circle.getCenter().longitude, result);
    
    boolean within = false;
    if(result[0] <= circle.getRadius()){
      within = true;
    }
    
    return within;
  }
  
  public static void addAccount(SharedPreferences prefs , AccountEntry account){
    List<AccountEntry> accounts = getAccounts(prefs);
    
    // Duplicate detection relies on AccountEntry's equals; an entry already present is not added
    // again, but the list is still written back.
    if(!accounts.contains(account)){
      accounts.add(account);
    }
    
    String json = new Gson().toJson(accounts);
    
    if(json != null){
      Log.d("Utils::addAccountToJson()", "JSON is not null");
      // commit writes synchronously and returns false when the write fails; that failure is only
      // logged.
      if(!prefs.edit().putString("accounts", json).commit()){
        Log.e("Utils::addAccountToJson()", "Failed to save setting");
        return;
      }
    }
  }
  
  public static boolean updateAccount(SharedPreferences prefs , AccountEntry account){
    if(prefs == null){
      Log.e("Utils::updateAccountPrefs()", "Preferences are null, exiting");
      return false;
    }
    
    List<AccountEntry> accounts = getAccounts(prefs);
    
    // A match needs both the same username and the same id, with Objects.equals letting ids be
    // null; if several entries match, index ends on the last one.
    int index = -1;
    for(int i=0;i<accounts.size();i++){
      if(!accounts.get(i).username.equals(account.username) || !Objects.equals(accounts.get(i).id, account.id))
        continue;
      
      index = i;
    }
    
    if(index != -1){
      // The new entry is appended at the end rather than put back at its old position. If nothing
      // matched, nothing is written and true is still returned.
      accounts.remove(index);
      accounts.add(account);
      
      String json = new Gson().toJson(accounts);
      if(json != null){
        Log.d("Utils::addAccountToJson()", "JSON is not null");
        if(!prefs.edit().putString("accounts", json).commit()){
          Log.e("Utils::addAccountToJson()", "Failed to save setting");
          return false;
        }
      }
    }
    
    
    return true;
    
    
  }
  
  @SuppressWarnings( "unchecked" )
  public static List<AccountEntry> getAccounts(SharedPreferences prefs) {
    if(prefs == null){
      Log.e("Utils::getAccountsFromPrefs()", "Preferences are null, exiting");
      return null;
    }
    
    // Starting from an empty list means a missing key or unparseable JSON yields an empty list
    // instead of null.
    List<AccountEntry> accounts= new ArrayList<AccountEntry>();
    String jsonAccounts = prefs.getString( "accounts", null );
    Type listType = new AccountListTypeToken().getType();
    
    if(jsonAccounts != null){
      try {
        accounts = new Gson().fromJson( jsonAccounts,
            listType );
      } catch ( JsonSyntaxException e ) {
        Log.e( "Utils::getAccountsFromPrefs()", "getAccountsFromPrefs(): ", e );
      }
    }
    
    return accounts;
  }
  
}
