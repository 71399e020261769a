/*
 * Turns the screen off while the phone is held near the ear and no wired headset is plugged in.
 * The constructor finds the proximity sensor and, only when both the sensor and the proximity
 * wake-lock level exist, creates a wake lock and a headset broadcast receiver. registerSensor and
 * unregisterSensor attach and detach both sources. Sensor events and headset broadcasts share the
 * nearEar and headsetPluggedIn flags, and both lock on the wake lock while acquiring or releasing
 * it.
 */
package se.valtatix.android.otg.module.mediaplayer;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SensorHandler implements SensorEventListener {

    protected static final Logger LOG = LoggerFactory.getLogger(SensorHandler.class);

    private SensorManager sensorManager;

    private PowerManager.WakeLock mProximityWakeLock;

    private Sensor proximitySensor;
    /**
     * Set by the headset receiver; read by the sensor callback to stop the screen going off while
     * a headset is in.
     */
    private AtomicBoolean headsetPluggedIn = new AtomicBoolean(false);
    /**
     * Set by the sensor callback; read by the headset receiver when a headset is unplugged.
     */
    private AtomicBoolean nearEar = new AtomicBoolean(false);
    private HeadsetIntentReceiver headsetIntentReceiver;

    /**
     * Keep registerSensor and unregisterSensor from registering or unregistering twice.
     */
    boolean proximityRegistered = false;
    boolean headsetRegistered = false;

    protected Context mContext;

    public SensorHandler(Context context) {
        this.mContext = context;
        setupSensors();
    }

    @SuppressLint("NewApi")
    private void setupProximity() {
        sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        try {
            // When this method is missing on the running platform, the catch below leaves both the
            // wake lock and the receiver null, and the handler then never turns the screen off.
            if (pm.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
                if (proximitySensor != null) {
                    mProximityWakeLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "VoiceMessageInterface");
                    // Not reference counted, so a single release undoes any number of acquires.
                    mProximityWakeLock.setReferenceCounted(false);
                    // The receiver is created only here, so registerSensor skips headset
                    // registration when there is no wake lock.
                    headsetIntentReceiver = new HeadsetIntentReceiver();
                }
            }
        } catch (NoSuchMethodError e) {
            LOG.error("NoSuchMethodError sensorhandler " + e);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        LOG.debug("Sensor changed");

        if (mProximityWakeLock != null) {
            synchronized (mProximityWakeLock) {
                // A reading of exactly 0 counts as near; any other distance counts as far.
                if (event.values[0] == 0) {
                    //Proximity sensor is near
                    LOG.debug("Sensor near");
                    nearEar.set(true);
                    if (!mProximityWakeLock.isHeld() && !headsetPluggedIn.get()) {
                        LOG.debug("Acquire");
                        mProximityWakeLock.acquire();
                    }
                } else {
                    nearEar.set(false);
                    LOG.debug("Sensor far");
                    if (mProximityWakeLock.isHeld()) {
                        LOG.debug("Release");
                        // Moving away releases the lock whether or not a headset is in.
                        mProximityWakeLock.release();
                    }
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
        LOG.debug("Accuracy changed: " + i);
    }


    private void setupSensors() {
        setupProximity();
    }

    /**
     * Synchronized together with unregisterSensor; the flags make repeated calls do nothing.
     */
    public synchronized void registerSensor() {

        if (!proximityRegistered && proximitySensor != null && sensorManager != null) {
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_UI);
            proximityRegistered = true;
        }

        if (!headsetRegistered) {
            // Both constants name the same headset-plug action. That broadcast is sticky, so
            // registering delivers the current headset state at once.
            IntentFilter receiverFilter = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    ? new IntentFilter(AudioManager.ACTION_HEADSET_PLUG)
                    : new IntentFilter(Intent.ACTION_HEADSET_PLUG);
            if (headsetIntentReceiver != null) {
                // Registered with the context given to the constructor, which unregisterSensor
                // must use again.
                mContext.registerReceiver(headsetIntentReceiver, receiverFilter);
                headsetRegistered = true;
            }
        }
    }

    public synchronized void unregisterSensor() {
        // Each flag is cleared only when its unregistration actually ran.
        if (proximityRegistered) {
            if (sensorManager != null) {
                LOG.debug("Unregister sensor listener");
                sensorManager.unregisterListener(this);
                proximityRegistered = false;
            }
        }
        if (headsetRegistered) {
            if (headsetIntentReceiver != null && mContext != null) {
                mContext.unregisterReceiver(headsetIntentReceiver);
                headsetRegistered = false;
            }
        }

    }


    /**
     * unregisterSensor does not release the wake lock; this is the separate call that does.
     */
    public void releaseWakelock() {
        if (mProximityWakeLock != null && mProximityWakeLock.isHeld()) {
            LOG.debug("Release");
            mProximityWakeLock.release();
        }
    }

    class HeadsetIntentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG) || intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                // 0 means unplugged and 1 plugged; -1 is the default when the extra is missing and
                // lands in the error branch.
                int headSetState = intent.getIntExtra("state", -1);

                switch (headSetState) {
                    case 0:
                        LOG.debug("Headset unplugged");
                        headsetPluggedIn.set(false);
                        // If the phone is still at the ear, the screen turns off right away
                        // without waiting for another sensor event.
                        if (nearEar.get() && mProximityWakeLock != null) {
                            synchronized (mProximityWakeLock) {
                                if (!mProximityWakeLock.isHeld()) {
                                    mProximityWakeLock.acquire();
                                }
                            }
                        }
                        break;
                    case 1:
                        LOG.debug("Headset plugged");
                        headsetPluggedIn.set(true);
                        if (mProximityWakeLock != null) {
                            synchronized (mProximityWakeLock) {
                                // Plugging in a headset turns the screen back on even while the
                                // phone is near the ear.
                                if (mProximityWakeLock.isHeld()) {
                                    mProximityWakeLock.release();
                                }
                            }
                        }
                        break;
                    default:
                        LOG.error("Could not detect Headphone state");
                }
            }
        }
    }
}
