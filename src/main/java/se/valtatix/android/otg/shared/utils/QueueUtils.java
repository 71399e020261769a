/*
 * Builds QueueInfo summaries from QueueDTO data and classifies queue profiles. getMyQueues calls
 * getQueueInfos, which runs createQueueInfo on each queue. createQueueInfo counts members and
 * logged-in members, finds the member whose extension key matches the current one, and asks
 * isQueueOpen for the open state. Two standalone helpers classify a profile's unconditional
 * redirect and compute the start time for a logged-call request.
 */
package se.valtatix.android.otg.shared.utils;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import se.valtatix.api.internal.dto.CallForwardDTO;
import se.valtatix.api.internal.dto.NumberDTO;
import se.valtatix.api.internal.dto.ProfileDTO;
import se.valtatix.api.internal.dto.QueueDTO;
import se.valtatix.api.internal.dto.QueueMemberDTO;
import se.valtatix.api.internal.entity.ExtensionEntityKey;
import se.valtatix.api.internal.entity.QueueEntityKey;

public class QueueUtils
{
  public enum WelcomeHandlingMethod
  {
    CALL_FORWARDING,
    PLAY_SOUND_AND_HANGUP,
    PLAY_SOUND_AND_REDIRECT_TO_SHARED_VOICEMAIL,
    UNKNOWN
  }

  /**
   * The profile itself must be non-null. Checks run in order: shared voicemail counts as
   * sound-plus-voicemail only when a pre-refer sound is set. Otherwise a forwarding number
   * starting with the profile sound prefix means play and hang up. Anything else, including shared
   * voicemail without a sound, is plain forwarding.
   */
  public static WelcomeHandlingMethod getWelcomeHandlingMethodForProfile(ProfileDTO profile)
  {
    if(profile.getCallForwarding() == null || profile.getCallForwarding().getUnconditionalRedirect() == null
        || profile.getCallForwarding().getUnconditionalRedirect().getType() == null)
    {
      return WelcomeHandlingMethod.UNKNOWN;
    }

    CallForwardDTO forwardDTO = profile.getCallForwarding().getUnconditionalRedirect();
    NumberDTO targetNumber = forwardDTO.getForwardingNumber();
    if(forwardDTO.getType() == CallForwardDTO.ForwardingType.SHAREDVOICEMAIL && profile.getPreReferSound() != null)
    {
      return WelcomeHandlingMethod.PLAY_SOUND_AND_REDIRECT_TO_SHARED_VOICEMAIL;
    }else if(targetNumber != null && targetNumber.getNumber().startsWith(
        se.valtatix.android.otg.features.queue.welcoming.SoundHelper.PROFILESOUNDPREFIX))
    {
      return WelcomeHandlingMethod.PLAY_SOUND_AND_HANGUP;
    }else{
      return WelcomeHandlingMethod.CALL_FORWARDING;
    }
  }

  public static QueueInfo createQueueInfo(QueueDTO queue, ExtensionEntityKey currentExtension)
  {
    QueueInfo queueInfo = new QueueInfo();
    // A null queue or null member list returns the fresh QueueInfo with no key, queue or counts
    // set.
    if(queue == null || queue.getQueueMembers() == null) return queueInfo;
    queueInfo.setQueueKey(queue.getKey());
    queueInfo.setQueue(queue);
    int numberOfMembers = queue.getQueueMembers().size();
    int numberOfLoggedInUsers = 0;

    for(QueueMemberDTO member : queue.getQueueMembers())
    {
      // A null login state counts as logged out instead of failing on unboxing.
      if(member.getLoggedIn() != null && member.getLoggedIn())
      {
        numberOfLoggedInUsers++;
      }
      // If several members match the extension, the last one seen is kept.
      if(currentExtension != null && member.getExtensionKey().getKey().equals(currentExtension.getKey()))
      {
        queueInfo.setMyQueueMember(member);
      }
    }
    queueInfo.setQueueOpen(isQueueOpen(queue));
    queueInfo.setNumberOfLoggedInUsers(numberOfLoggedInUsers);
    queueInfo.setNumberOfMembers(numberOfMembers);
    return queueInfo;
  }

  /**
   * A queue with no active profile counts as open.
   */
  public static boolean isQueueOpen(QueueDTO queue)
  {
    ProfileDTO profile = queue.getActiveProfile();
    return (profile == null || profile.getAvailable());
  }

  public static List<QueueInfo> getQueueInfos(List<QueueDTO> queues, ExtensionEntityKey currentExtension)
  {
    List<QueueInfo> queueInfos = new LinkedList<>();
    // A null list gives an empty result, while a null entry still adds an empty QueueInfo.
    if(queues != null)
      for(QueueDTO queue : queues)
      {
        queueInfos.add(createQueueInfo(queue, currentExtension));
      }
    return queueInfos;
  }

  /**
   * Keeps only queues where the current extension was found as a member, so a null extension gives
   * an empty list.
   */
  public static List<QueueInfo> getMyQueues(List<QueueDTO> queues, ExtensionEntityKey currentExtension)
  {
    List<QueueInfo> queueInfos = getQueueInfos(queues, currentExtension);
    List<QueueInfo> myQueues = new LinkedList<>();
    for(QueueInfo queueInfo : queueInfos)
    {
      if(queueInfo.getMyQueueMember() != null)
      {
        myQueues.add(queueInfo);
      }
    }
    return myQueues;
  }

  /**
   * With no last call, the window starts 30 days back: 30*24*60*60*1000 = 2,592,000,000 ms, above
   * the int range, so long arithmetic is needed. Otherwise the given Date itself is moved back one
   * hour (3,600,000 ms) and returned, which changes the caller's object.
   */
  public static Date getFromTimestampForLoggedCallRequest(QueueEntityKey queueKey, Date lastCallDate)
  {
    if(lastCallDate == null)
    {
      return new Date(System.currentTimeMillis() - 30l * 24l * 60l * 60l * 1000l);
    }else{
      long hours = 1;
      lastCallDate.setTime(lastCallDate.getTime() - (hours * 1000l * 60l * 60l));
      return lastCallDate;
    }
  }

}
