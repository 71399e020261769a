/*
 * Reports user actions as Crashlytics Answers events through Fabric, or writes them to the SLF4J
 * log when Fabric is not initialized. Each public method builds an event with a fixed name and
 * attributes, then passes it to one of three private senders: custom, share or content-view. The
 * login and sign-up methods call Answers directly and drop the event silently when Fabric is not
 * initialized. The logger is the only state the class holds.
 */
package se.valtatix.android.otg.shared.utils;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.ShareEvent;
import com.crashlytics.android.answers.SignUpEvent;

import io.fabric.sdk.android.Fabric;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StatisticsHelper
{
  private static final Logger LOG = LoggerFactory.getLogger(StatisticsHelper.class);

  /**
   * Gate checked before every Answers call, so events raised while Fabric is not initialized never
   * reach Answers.
   */
  private static boolean sendToFabric()
  {
    return Fabric.isInitialized();
  }

  /**
   * Sends custom events, or logs their text locally when the gate is closed.
   */
  private static void logEventWithName(CustomEvent event)
  {
    if(sendToFabric())
    {
      Answers.getInstance().logCustom(event);
    }else{
      LOG.info("Log event "+event.toString() + "not sent to Crashlytics in DEBUG.");
    }
  }

  /**
   * The share channel goes in as the method, and the shared item kind as the content type.
   */
  private static void logShareWithMethod(String share, String content)
  {
    ShareEvent event = new ShareEvent();
    event.putMethod(share);
    event.putContentType(content);

    if(sendToFabric())
    {
      Answers.getInstance().logShare(event);
    }else{
      LOG.info("Log event "+event.toString() + "not sent to Crashlytics in DEBUG.");
    }
  }


  /**
   * Content-view events take a screen name plus a type label.
   */
  private static void logScreenViewWithName(String name, String type)
  {
    ContentViewEvent event = new ContentViewEvent();
    event.putContentName(name);
    event.putContentType(type);

    if(sendToFabric())
    {
      Answers.getInstance().logContentView(event);
    }else{
      LOG.info("Log event "+event.toString() + "not sent to Crashlytics in DEBUG.");
    }
  }

  /**
   * Every tab screen is reported under the fixed type "TabView".
   */
  public static void logTabScreenViewWithName(String name)
  {
    logScreenViewWithName(name, "TabView");
  }

  public static void logCallWithMethod(String method)
  {
    CustomEvent event = new CustomEvent("Call");
    event.putCustomAttribute("Method", method);

    logEventWithName(event);
  }

  public static void logToggleCall()
  {
    CustomEvent event = new CustomEvent("ToogleCall");
    logEventWithName(event);
  }

  public static void logTransferCallBlind(boolean blind)
  {
    CustomEvent event = new CustomEvent("TransferCall");
    // Booleans are sent as the strings "true" or "false", the same form the chat and queue login
    // events use.
    event.putCustomAttribute("Blind", blind ? "true" : "false");

    logEventWithName(event);
  }

  /**
   * desc is the text sent as the Duration attribute, separate from the constant's name.
   */
  public enum ProfileDuration
  {
    DEFAULT("Default"), UNTILFURTHERNOTICE("UntilFurtherNotice"), CUSTOM("Custom");

    private String desc;

    ProfileDuration(String desc)
    {
      this.desc = desc;
    }
  }

  /**
   * duration must be non-null, because its desc is read for both the debug log and the event.
   */
  public static void logChangeProfileWithName(String name, ProfileDuration duration)
  {
    LOG.debug("ProfileChange:" + name + ":" + duration.desc);
    CustomEvent event = new CustomEvent("ProfileChange");
    event.putCustomAttribute("Profile", name);
    event.putCustomAttribute("Duration", duration.desc);

    logEventWithName(event);
  }

  public static void logCallConference(){
    CustomEvent event = new CustomEvent("ConferenceCall");
    logEventWithName(event);
  }

  public static void logInviteConferenceWithMethod(String method)
  {
    // An invite is reported as a share event whose content type is "ConferenceCall".
    logShareWithMethod(method, "ConferenceCall");
  }

  public static void logSendChatMessage(boolean containsAttachment)
  {
    CustomEvent event = new CustomEvent("ChatMessage");
    event.putCustomAttribute("Attachment", containsAttachment ? "true" : "false");

    logEventWithName(event);
  }

  public static void logQueueMemberAdded(int memberCount)
  {
    CustomEvent event = new CustomEvent("QueueSettings.Add");
    // The count is sent as a numeric attribute, unlike the boolean attributes, which are sent as
    // strings.
    event.putCustomAttribute("AddedQueueMembers", memberCount);

    logEventWithName(event);
  }

  public static void logQueueMemberRemoved(int memberCount)
  {
    CustomEvent event = new CustomEvent("QueueSettings.Remove");
    event.putCustomAttribute("RemovedQueueMembers", memberCount);

    logEventWithName(event);
  }

  public static void logQueueMemberLoggedIn(boolean loggedIn)
  {
    CustomEvent event = new CustomEvent("QueueSettings.Login");
    event.putCustomAttribute("LoggedInQueueMember", loggedIn ? "true" : "false");

    logEventWithName(event);
  }

  public static void logQueueChangedWaitingMusic()
  {
    CustomEvent event = new CustomEvent("QueueSettings.ChangedWaitingMusic");
    logEventWithName(event);
  }

  public static void logRecordedWelcomeMessage()
  {
    CustomEvent event = new CustomEvent("QueueSettings.RecordedWelcomeMessage");

    logEventWithName(event);
  }

  /**
   * selectedRedirect is passed through unchanged as the RedirectType attribute.
   */
  public static void logQueueEditProfileWelcomeMessage(String selectedRedirect)
  {
    CustomEvent event = new CustomEvent("QueueSettings.EditProfileRedirectWelcomeMessage");
    event.putCustomAttribute("RedirectType", selectedRedirect);

    logEventWithName(event);
  }

  public static void logCallWidgetToggle()
  {
    CustomEvent event = new CustomEvent("CallOptionsWidget.Toggle");
    logEventWithName(event);
  }

  public static void logCallWidgetForward()
  {
    CustomEvent event = new CustomEvent("CallOptionsWidget.Forward");
    logEventWithName(event);
  }

  public static void logCallWidgetActivated()
  {
    CustomEvent event = new CustomEvent("CallOptionsWidget.Activated");
    logEventWithName(event);
  }

  public static void logCallWidgetInactivated()
  {
    CustomEvent event = new CustomEvent("CallOptionsWidget.Inactivated");
    logEventWithName(event);
  }

  public static void logVoiceMessageNoticePlay()
  {
    CustomEvent event = new CustomEvent("VoiceMessageNotice.Play");
    logEventWithName(event);
  }

  public static void logVoiceMessageNoticeSpeaker()
  {
    CustomEvent event = new CustomEvent("VoiceMessageNotice.Speaker");
    logEventWithName(event);
  }

  public static void logQueueEditCallStrategy(String callStrategy, String interactionType){
    // Both strings are forwarded as given, with no check on their values.
    CustomEvent event = new CustomEvent("QueueSettings.EditCallStrategy");
    event.putCustomAttribute("CallStrategy", callStrategy);
    event.putCustomAttribute("InteractionType", interactionType);
    logEventWithName(event);
  }

  /**
   * Only the kind of credential is sent, never the input itself. Input is classed as PhoneNumber
   * when Utils.checkIfNumber accepts it, otherwise Email. A null input or an uninitialized Fabric
   * returns without any local log.
   */
  public static void logLogin(String input, boolean success)
  {
    if(input == null || !sendToFabric())
    {
      return;
    }

    String method = "PhoneNumber";
    if(!Utils.checkIfNumber(input))
    {
      method = "Email";
    }

    Answers.getInstance().logLogin(
        new LoginEvent()
            .putMethod(method)
            .putSuccess(success));
  }

  /**
   * Reported as a login event with method "Signup", not as a sign-up event.
   */
  public static void logSignUpLogin(boolean success)
  {
    if(sendToFabric())
    {
      Answers.getInstance().logLogin(
          new LoginEvent()
              .putMethod("Signup")
              .putSuccess(success));
    }
  }

  /**
   * Unlike logSignUpLogin, this sends a sign-up event with method "WebView".
   */
  public static void logSignUpFromWebView(boolean success)
  {
    if(sendToFabric())
    {
      Answers.getInstance().logSignUp(
          new SignUpEvent()
              .putMethod("WebView")
              .putSuccess(success));
    }
  }
}
