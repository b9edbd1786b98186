/*
 * Holds one pending record, either a carrier or an object to carry, plus a JSON array of users to
 * rate, and moves them to and from the default shared preferences. A constructor or setter picks
 * the status and copies the record in. saveLastAction then writes that record's fields under
 * prefixed keys together with the array, and loadLastAction reads them back into the objects
 * already held. The preferences are fetched only in init, which the Context-taking constructors
 * call and the no-argument one does not. sendRateNotification turns the newest user in the array
 * into a notification that opens MainActivity.
 */
package com.cylalio.takemything.libs.Objects;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.cyritor.cylalio.takemything.MainActivity;
import com.cyritor.sunshi.takemything.R;
import com.cylalio.takemything.libs.StaticUtils.StaticVars;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Persists the last action in default shared preferences. Status LAST_ACTION_STATUS_INSERT holds
 * a Carrier, LAST_ACTION_STATUS_CARRY an ObjectToCarry and LAST_ACTION_STATUS_NONE neither. It also
 * keeps a JSON list of users waiting to be rated.
 */
public class LastAction {

    /**
     * One of the StaticVars LAST_ACTION_STATUS constants, and the only thing that decides which
     * record saveLastAction writes.
     */
    private int mStatus;

    /**
     * Null after setObjectToCarry, and an empty Carrier after init.
     */
    private Carrier mCarrier;

    /**
     * Null after setCarrier, and an empty ObjectToCarry after init.
     */
    private ObjectToCarry mObjectToCarry;

    private Context mContext;
    private SharedPreferences mSharedPreferences;
    /**
     * Null after the no-argument constructor or after a load whose stored text is not a JSON
     * array; saveLastAction removes the stored key while it is null.
     */
    private JSONArray mUsersToRate;

    /**
     * Leaves the context and the preferences null, so saveLastAction, loadLastAction and getStatus
     * cannot be used on this instance.
     */
    public LastAction(){
        mStatus = StaticVars.LAST_ACTION_STATUS_NONE;

        mCarrier = null;
        mObjectToCarry = null;

        mContext = null;
        mSharedPreferences = null;

        mUsersToRate = null;
    }

    /**
     * Starts empty: status NONE, a blank carrier and object, an empty users array, and the
     * preferences ready.
     */
    public LastAction(Context ctx){
        mContext = ctx;
        init();
    }

    /**
     * Builds new records from the argument's getters instead of keeping its reference, so later
     * setter calls on obj do not reach the stored record.
     */
    public LastAction(Context ctx, Object obj){
        mContext = ctx;
        init();

        // ObjectToCarry is tested before Carrier. An argument of neither type, or null, keeps the
        // NONE status and the empty records from init, and the record not chosen stays an empty
        // object rather than null as it would after a setter.
        if(obj instanceof ObjectToCarry){
            mStatus = StaticVars.LAST_ACTION_STATUS_CARRY;
            ObjectToCarry otc = (ObjectToCarry)obj;
            mObjectToCarry = new ObjectToCarry(
                    otc.getName(),
                    otc.getSurname(),
                    otc.getTelephoneNumeber(),
                    otc.getEmail(),
                    otc.getObjectCode(),
                    otc.getRating(),
                    otc.getObjectName(),
                    otc.getAddressToTakeingOn(),
                    otc.getAddressToCarryTo(),
                    otc.getRefund(),
                    otc.getWeight(),
                    otc.getEncuber(),
                    otc.getDateOfDelivery(),
                    otc.getNote()
            );
        }
        else if(obj instanceof Carrier){
            mStatus = StaticVars.LAST_ACTION_STATUS_INSERT;
            Carrier carrier = (Carrier)obj;
            mCarrier = new Carrier(
                    carrier.getName(),
                    carrier.getSurname(),
                    carrier.getTelephoneNumeber(),
                    carrier.getEmail(),
                    carrier.getObjectCode(),
                    carrier.getRating()
            );
        }
    }

    /**
     * Resets every field except the context, so calling it again drops unsaved records and users.
     * The preferences are fetched only when a context is set.
     */
    public void init(){
        mStatus = StaticVars.LAST_ACTION_STATUS_NONE;
        mCarrier = new Carrier();
        mObjectToCarry = new ObjectToCarry();

        mUsersToRate = new JSONArray();

        if(mContext != null)
        {
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        }
    }

    public Carrier getCarrier(){
        return mCarrier;
    }

    public void setCarrier(Carrier carrier){
        // Keeps the result of clone() rather than the caller's reference and clears the other
        // record, so only one kind is held. It also marks the status for saveLastAction; carrier
        // must not be null.
        mCarrier = (Carrier) carrier.clone();
        mObjectToCarry = null;
        mStatus = StaticVars.LAST_ACTION_STATUS_INSERT;
    }

    public ObjectToCarry getObjectToCarry(){
        return mObjectToCarry;
    }

    public void setObjectToCarry(ObjectToCarry otc){
        // Follows the same pattern as setCarrier: it keeps the clone, drops the carrier and sets
        // the status to CARRY.
        mObjectToCarry = (ObjectToCarry) otc.clone();
        mCarrier = null;
        mStatus = StaticVars.LAST_ACTION_STATUS_CARRY;
    }

    /**
     * The stored status is mStatus, as set by the constructor, a setter or loadLastAction. Keys of
     * the other kind are never removed.
     */
    public void saveLastAction(){
        // Needs mSharedPreferences, which exists only when a context was given to a constructor.
        SharedPreferences.Editor editor = mSharedPreferences.edit();

        // The record matching mStatus must be non-null here. Each constructor and setter that sets
        // a status also fills its record.
        if(mStatus == StaticVars.LAST_ACTION_STATUS_INSERT) {
            editor.putInt("lastActionStatus", StaticVars.LAST_ACTION_STATUS_INSERT);

            editor.putString("carrierName", mCarrier.getName());
            editor.putString("carrierSurname", mCarrier.getSurname());
            editor.putString("carrierTelephoneNumber", mCarrier.getTelephoneNumeber());
            editor.putString("carrierEmail", mCarrier.getEmail());
            editor.putString("carrierObjectCode", mCarrier.getObjectCode());
            // The rating is stored as a float, so precision drops: a rating of 4.7 comes back from
            // loadLastAction as about 4.6999998.
            editor.putFloat("carrierRating", (float)mCarrier.getRating());
        }
        else if(mStatus == StaticVars.LAST_ACTION_STATUS_CARRY)
        {
            editor.putInt("lastActionStatus", StaticVars.LAST_ACTION_STATUS_CARRY);
            
            editor.putString("objectToCarryName", mObjectToCarry.getName());
            editor.putString("objectToCarrySurname", mObjectToCarry.getSurname());
            editor.putString("objectToCarryTelephoneNumber", mObjectToCarry.getTelephoneNumeber());
            editor.putString("objectToCarryEmail", mObjectToCarry.getEmail());
            editor.putString("objectToCarryObjectCode", mObjectToCarry.getObjectCode());
            editor.putString("objectToCarryObjectName", mObjectToCarry.getObjectName());
            editor.putString("objectToCarryAddressToTakeingOn", mObjectToCarry.getAddressToTakeingOn());
            editor.putString("objectToCarryAddressToCarryTo", mObjectToCarry.getAddressToCarryTo());
            editor.putString("objectToCarryRefund", mObjectToCarry.getRefund());
            editor.putString("objectToCarryWeight", mObjectToCarry.getWeight());
            editor.putString("objectToCarryEncuber", mObjectToCarry.getEncuber());
            editor.putString("objectToCarryDateOfDelivery", mObjectToCarry.getDateOfDelivery());
            editor.putString("objectToCarryNote", mObjectToCarry.getNote());
            editor.putFloat("objectToCarryRating", (float)mObjectToCarry.getRating());
        }
        else
        {
            editor.putInt("lastActionStatus", StaticVars.LAST_ACTION_STATUS_NONE);
        }

        if(mUsersToRate != null)
        {
            // The array is stored as its JSON text, for example [{"name":"A"}] for one user, and
            // the same text is logged.
            editor.putString("usersToRate", mUsersToRate.toString());
            Log.e("SAVE_USERS_TO_RATE", mUsersToRate.toString());
        }
        else
        {
            editor.remove("usersToRate");
            Log.e("SAVE_USERS_TO_RATE", "NULL");
        }

        // commit applies all the puts in one synchronous write before returning.
        editor.commit();
    }

    public void loadLastAction(){
        // A missing key reads as NONE, so when nothing has been saved neither record is touched.
        int status = mSharedPreferences.getInt("lastActionStatus", StaticVars.LAST_ACTION_STATUS_NONE);
        mStatus = status;

        // Fills the existing mCarrier through its setters, so it must not be null. Keys missing
        // from storage give empty strings and a zero rating.
        if(status == StaticVars.LAST_ACTION_STATUS_INSERT)
        {
            mCarrier.setName(mSharedPreferences.getString("carrierName", ""));
            mCarrier.setSurname(mSharedPreferences.getString("carrierSurname", ""));
            mCarrier.setTelephoneNumeber(mSharedPreferences.getString("carrierTelephoneNumber", ""));
            mCarrier.setEmail(mSharedPreferences.getString("carrierEmail", ""));
            mCarrier.setObjectCode(mSharedPreferences.getString("carrierObjectCode", ""));
            mCarrier.setRating(mSharedPreferences.getFloat("carrierRating", 0));

        }
        else if(status == StaticVars.LAST_ACTION_STATUS_CARRY)
        {
            // Likewise fills the existing mObjectToCarry, which must not be null.
            mObjectToCarry.setName(mSharedPreferences.getString("objectToCarryName", ""));
            mObjectToCarry.setSurname(mSharedPreferences.getString("objectToCarrySurname", ""));
            mObjectToCarry.setTelephoneNumeber(mSharedPreferences.getString("objectToCarryTelephoneNumber", ""));
            mObjectToCarry.setEmail(mSharedPreferences.getString("objectToCarryEmail", ""));
            mObjectToCarry.setObjectCode(mSharedPreferences.getString("objectToCarryObjectCode", ""));
            mObjectToCarry.setObjectName(mSharedPreferences.getString("objectToCarryObjectName", ""));
            mObjectToCarry.setAddressToTakeingOn(mSharedPreferences.getString("objectToCarryAddressToTakeingOn", ""));
            mObjectToCarry.setAddressToCarryTo(mSharedPreferences.getString("objectToCarryAddressToCarryTo", ""));
            mObjectToCarry.setRefund(mSharedPreferences.getString("objectToCarryRefund", ""));
            mObjectToCarry.setWeight(mSharedPreferences.getString("objectToCarryWeight", ""));
            mObjectToCarry.setEncuber(mSharedPreferences.getString("objectToCarryEncuber", ""));
            mObjectToCarry.setDateOfDelivery(mSharedPreferences.getString("objectToCarryDateOfDelivery", ""));
            mObjectToCarry.setNote(mSharedPreferences.getString("objectToCarryNote", ""));
            mObjectToCarry.setRating(mSharedPreferences.getFloat("objectToCarryRating", 0));

        }

        try {
            // Stored text that does not parse as a JSON array ends in the catch, leaving
            // mUsersToRate null until addUserToRate or setUsersToRate replaces it.
            mUsersToRate = new JSONArray(mSharedPreferences.getString("usersToRate", ""));
            Log.e("LOAD_USERS_TO_RATE", mSharedPreferences.getString("usersToRate", ""));
        } catch (JSONException e) {
            mUsersToRate = null;
            Log.e("LOAD_USERS_TO_RATE", "NULL");
        }
    }

    /**
     * Reads the stored status rather than the in-memory one, and overwrites mStatus with it. For
     * example, after setCarrier while NONE is stored, getStatus returns NONE, and a following
     * saveLastAction writes NONE.
     */
    public int getStatus(){
        mStatus = mSharedPreferences.getInt("lastActionStatus", StaticVars.LAST_ACTION_STATUS_NONE);
        return mStatus;
    }

    /**
     * Returns the live array, which may be null; changes made to it are saved by the next
     * saveLastAction.
     */
    public JSONArray getUsersToRate() { return mUsersToRate; }

    /**
     * Keeps the given reference; passing null makes the next save remove the stored array.
     */
    public void setUsersToRate(JSONArray users) { mUsersToRate = users; }

    public void addUserToRate(JSONObject userToRate)
    {
        // Recreates the array when it is null, so adding works after a failed load or after
        // setUsersToRate(null).
        if(mUsersToRate == null)
        {
            mUsersToRate = new JSONArray();
        }

        // New users go to the end, and sendRateNotification reads the last element, so the newest
        // user is the one announced.
        mUsersToRate.put(userToRate);
    }

    /******** Manage notification */
    private NotificationChannel notificationChannel = null;

    /**
     * Shows a notification only when the array has users and a context is set. A missing JSON
     * field or a due date that cannot be parsed makes it return without showing anything.
     */
    private void sendRateNotification()
    {
        if(mUsersToRate != null && mUsersToRate.length() != 0)
        {
            if(mContext == null)
            {
                return;
            }

            long when = System.currentTimeMillis();

            JSONObject user = null;
            String msg;
            try {
                user = mUsersToRate.getJSONObject(mUsersToRate.length()-1);

                msg = mContext.getString(R.string.rate_user_title);
                // String.replace swaps every $$ in the resource text, so a user named X with
                // surname Y turns "Rate $$" into "Rate X Y".
                msg = msg.replace("$$", user.getString("name") + " " + user.getString("surname"));

                String dueDate = user.getString("dueDate");
                // The pattern reads a date and a 24-hour time with seconds, in the device's
                // default time zone.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // 60*60*1000 is 3,600,000 ms, so the time shown on the notification is one hour
                // after the due time.
                when = simpleDateFormat.parse(dueDate).getTime() + 60*60*1000;
            } catch (JSONException e) {
                return;
            } catch (ParseException e) {
                return;
            }

            Intent viewIntent = new Intent(mContext, MainActivity.class);
            // CLEAR_TOP closes any activities above an existing MainActivity in the task before it
            // receives this intent.
            viewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Passing some parameters
            viewIntent.putExtra("fromNotification",true);
            viewIntent.putExtra("fromNotificationRateUser",true);

            // FLAG_ONE_SHOT lets the pending intent fire only once, and FLAG_IMMUTABLE keeps its
            // intent and extras from being changed by the receiver.
            PendingIntent viewPendingIntent =
                    PendingIntent.getActivity(mContext, 0, viewIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationManager notificationManager =
                    (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);


            // The field check creates the channel at most once per instance. The local variable
            // shadows the field and is copied into it only after the create call, and below
            // Android O no channel is used.
            if (notificationChannel == null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("takemythings.notification", "TakeMyThings",
                        NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true);
                notificationChannel.enableVibration(true);
                notificationChannel.setShowBadge(true);
                notificationChannel.setBypassDnd(true);

                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(notificationChannel);
                    this.notificationChannel = notificationChannel;
                }
            }

            // Fixed id 0, so each call replaces the previous notification.
            notificationManager.notify(0 ,
                    android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O ?
                    new NotificationCompat.Builder(mContext, "takemythings.notification")
                            .setWhen(when)
                            .setSmallIcon(R.drawable.ic_stat_logo)
                            .setContentTitle("Take My Things")
                            .setContentText(msg)
                            .setAutoCancel(true)
                            .setSound(soundUri)
                            .setContentIntent(viewPendingIntent)
                            .build() :
                    new NotificationCompat.Builder(mContext)
                            .setWhen(when)
                            .setSmallIcon(R.drawable.ic_stat_logo)
                            .setContentTitle("Take My Things")
                            .setContentText(msg)
                            .setAutoCancel(true)
                            .setSound(soundUri)
                            .setContentIntent(viewPendingIntent)
                            .build()
            );
        }
    }
}
