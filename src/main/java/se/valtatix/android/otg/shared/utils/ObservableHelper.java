/*
 * Supplies the handler streams for RxJava retryWhen and repeatWhen. Each error or completion
 * becomes a timer, and its tick starts the next subscription. Neither policy emits an error or
 * completion of its own, so looping continues until the source stream ends or the caller disposes.
 */
package se.valtatix.android.otg.shared.utils;

import android.content.Context;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.ServiceUnavailableException;

import org.reactivestreams.Publisher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static class containing observable helper methods.
 */
public abstract class ObservableHelper {

	private static final Logger LOG = LoggerFactory.getLogger(ObservableHelper.class);

    /**
     * Delays are in milliseconds.
     */
    public static final int INTERVAL_DELAY_LONG = 10000;
    public static final int INTERVAL_DELAY_MEDIUM = 5000;
    public static final int INTERVAL_DELAY_SHORT = 3000;
    public static final int INTERVAL_INITIAL_DELAY = 0;
	
	/**
	 * The retry delay depends on the kind of error. Cause checks come first, so a
	 * ServiceUnavailableException caused by a ConnectException waits 3000 ms, not 10000.
	 */
	public static Flowable<Object> getRetryWhenPolicy(Flowable<? extends Throwable> errorStream, final int retryMillis, final Context context) {
		return errorStream.flatMap(new Function<Throwable, Publisher<?>>() {
			@Override
			public Publisher<?> apply(Throwable throwable) {
				// A null context skips error reporting, but the retry still happens.
				if(context != null) {
					LOG.trace("Handle throwable", throwable);
					SubscriberErrorHandler.handleThrowable(context, LOG, throwable);
				}
				if(throwable.getCause() instanceof UnknownHostException){
					LOG.error("UnknownHostException: "+throwable);
					LOG.info("delay retry by {} millisecond(s)", INTERVAL_DELAY_SHORT);
					return Flowable.timer(INTERVAL_DELAY_SHORT, TimeUnit.MILLISECONDS);
				} else if(throwable.getCause() instanceof ConnectException){
					LOG.error("ConnectException: "+throwable);
					LOG.info("delay retry by {} millisecond(s)", INTERVAL_DELAY_SHORT);
					return Flowable.timer(INTERVAL_DELAY_SHORT, TimeUnit.MILLISECONDS);
				} else if ((throwable instanceof ServiceUnavailableException) || (throwable.getCause() instanceof ServiceUnavailableException)){
					LOG.error("ServiceUnavailableException: "+throwable);
					LOG.info("delay retry by {} millisecond(s)", INTERVAL_DELAY_LONG);
					return Flowable.timer(INTERVAL_DELAY_LONG, TimeUnit.MILLISECONDS);
				}
				else {
					LOG.info("delay retry by {} millisecond(s)", retryMillis);
					return Flowable.timer(retryMillis, TimeUnit.MILLISECONDS);
				}
			}
		});
	}

	public static Flowable<Long> getRepeatWhenPolicy(Flowable<?> completionStream, final int repeatMillis, Context context) {
		// okRequest runs once, when the policy is built, not on each repeat.
		if(context != null){
			SubscriberErrorHandler.okRequest(context);
		}
		// concatMap waits for each timer in turn, so each repeat starts repeatMillis after the
		// previous completion.
		return completionStream.concatMap(o -> Flowable.timer(repeatMillis, TimeUnit.MILLISECONDS));
	}
}
