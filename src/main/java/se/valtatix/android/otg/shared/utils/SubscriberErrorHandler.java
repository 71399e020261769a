/*
 * Keeps process-wide online and logged-in flags and turns request outcomes into local broadcasts.
 * okRequest restores both flags and broadcasts ONLINE after a failure. handleThrowable maps an
 * exception type to a FAILED_REQUEST, UNAUTHORIZED or INACTIVITY_REQUEST broadcast and clears the
 * matching flags. The flags are static and unsynchronized, and they start true. Broadcasts go
 * through LocalBroadcastManager, so only receivers in the same process that are registered for
 * these action strings see them.
 */
package se.valtatix.android.otg.shared.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.NotAuthorizedException;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.ProcessingException;
import javax.ws.rs.ServerErrorException;
import javax.ws.rs.client.ResponseProcessingException;

import org.slf4j.Logger;

import se.valtatix.android.otg.api.InactivityException;

public class SubscriberErrorHandler
{
  /**
   * These strings are the Intent actions that receivers must register for.
   */
  public static final String ONLINE = "ONLINE";
  public static final String FAILED_REQUEST = "FAILED_REQUEST";
  public static final String INACTIVITY_REQUEST = "INACTIVITY_REQUEST";
  public static final String UNAUTHORIZED = "UNAUTHORIZED";

  /**
   * Both flags start true, so okRequest stays quiet until some failure clears one of them.
   */
  private static boolean mLoggedIn = true;
  private static boolean mOnline = true;

  public static boolean isLoggedIn()
  {
      return mLoggedIn;
  }

  public static void setLoggedIn(boolean mLoggedIn)
  {
      SubscriberErrorHandler.mLoggedIn = mLoggedIn;
  }

  public static boolean isOnline()
  {
      return mOnline;
  }

  public static void setOnline(boolean mOnline)
  {
      SubscriberErrorHandler.mOnline = mOnline;
  }

  /**
   * Broadcasts only on a change back to good, so repeated successes send nothing. The flags are
   * reset even when context is null.
   */
  public static void okRequest(Context context){
    if(!mLoggedIn || !mOnline){
      setOnline(true);
      setLoggedIn(true);
      if(context != null)
        sendOnlineBroadcast(context);
    }
  }

  /**
   * A null context is logged at trace level and handling continues: the send helpers still update
   * the flags but skip the broadcast.
   */
  public static void handleThrowable(Context context, Logger logger, Throwable throwable){
    if(context == null){
      logger.trace("handleThrowable was called without context", throwable);
    }
    if(throwable != null){
      throwable.printStackTrace();
    }
    // BadRequestException, NotAuthorizedException, NotFoundException and ServerErrorException are
    // JAX-RS WebApplicationException types, not ProcessingException, so their place in this chain
    // does not shadow one another.
    if(throwable instanceof BadRequestException){
      // Client made a faulty request
      logger.debug("BadRequestException: Client made a faulty request: "+throwable);
      sendFailedBroadcast(context);
    }else if(throwable instanceof ProcessingException){
      // UnknownHostException, ConnectException and SSLException are all IOExceptions, so they must
      // be tested before the IOException case to get their own log label. All four mark the app
      // offline.
      if(throwable.getCause() instanceof UnknownHostException){
        logger.error("UnknownHostException: "+throwable);
        sendFailedBroadcast(context);
      }else if(throwable.getCause() instanceof ConnectException){
        logger.error("ConnectException: "+throwable);
        sendFailedBroadcast(context);
      } else if(throwable.getCause() instanceof SSLException){
        logger.error("SSLException: "+throwable);
        sendFailedBroadcast(context);
      }  else if(throwable.getCause() instanceof IOException){
        logger.error("IOException: "+throwable);
        sendFailedBroadcast(context);
      } else if(throwable instanceof ResponseProcessingException || throwable.getCause() instanceof ResponseProcessingException){
        logger.error("ResponseProcessingException: "+throwable);
      } else{
        logger.error("Exception: "+throwable);
      }
    } else if(throwable instanceof NotAuthorizedException){
      logger.error("NotAuthorizedException: "+throwable);
      // Clears both flags, so the next okRequest broadcasts ONLINE again.
      sendUnauthorizedBroadcast(context);
    }else if(throwable instanceof ServerErrorException){
      logger.error("ServerErrorException: "+throwable);
      sendFailedBroadcast(context);
    } else if(throwable instanceof NotFoundException){
      // Not-found errors are only logged and leave the flags unchanged.
      logger.error("NotFoundException "+throwable);
    } else if(throwable instanceof InactivityException){
      //happens when the user has been inactive
      sendInactivityBroadcast(context);
    } else{
      // A null throwable also ends up here and is only logged.
      logger.error("WTFWTF: "+throwable);
      if(throwable != null){
        throwable.printStackTrace();
      }
    }
  }

  private static void sendInactivityBroadcast(Context context){
    if(context != null){
      Intent intent = new Intent(INACTIVITY_REQUEST);
      LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
  }

  /**
   * Sets both flags itself, so it leaves the state consistent for any caller.
   */
  private static void sendOnlineBroadcast(Context context){
    mOnline = true;
    mLoggedIn = true;
    if(context != null){
      Intent intent = new Intent(ONLINE);
      LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
  }

  /**
   * Clears only the online flag and leaves the logged-in state as it was.
   */
  private static void sendFailedBroadcast(Context context){
    mOnline = false;
    if(context != null){
      Intent intent = new Intent(FAILED_REQUEST);
      LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
  }

  /**
   * Clears both flags before broadcasting.
   */
  private static void sendUnauthorizedBroadcast(Context context){
    mLoggedIn = false;
    mOnline = false;
    if(context != null){
      Intent intent = new Intent(UNAUTHORIZED);
      LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
  }

}
