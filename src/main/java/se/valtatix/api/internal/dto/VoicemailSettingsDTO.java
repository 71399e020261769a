/*
 * Carries the voicemail settings of one extension, keyed by an ExtensionEntityKey through the
 * IdentifiableEntity base: greeting sounds, message and hold options, redial behaviour, operator
 * number, notification targets and PIN. Each field has a plain getter and setter with no
 * validation or defaulting, so nulls pass through unchanged. Jackson writes RedialType as its
 * lowercase name and reads it back without regard to case, and any text it does not recognise
 * becomes UNKNOWN.
 */
package se.valtatix.api.internal.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;

import se.valtatix.api.internal.annotation.PersonalData;
import se.valtatix.api.internal.entity.ExtensionEntityKey;
import se.valtatix.api.internal.entity.IdentifiableEntity;

public class VoicemailSettingsDTO extends IdentifiableEntity<ExtensionEntityKey> implements Serializable {

   /**
    * Redial choices. UNKNOWN is what fromString returns for input that matches no constant, so
    * reading JSON never fails on this field.
    */
   public enum RedialType {
      LANDLINE,
      MOBILE_AND_LANDLINE,
      EVERYWHERE,
      NONE,
      UNKNOWN;

      @Override
      @JsonValue
      public String toString() {
         // Used as the JSON value, so MOBILE_AND_LANDLINE is written as mobile_and_landline.
         return name().toLowerCase();
      }
      
      @JsonCreator
      public static RedialType fromString(String str) {
         // Compares against the lowercase form without regard to case, so "EVERYWHERE",
         // "everywhere" and "Everywhere" all give EVERYWHERE. Null matches no constant, because
         // equalsIgnoreCase(null) is false.
         for (RedialType type : RedialType.values()) {
            if (type.toString().equalsIgnoreCase(str))
               return type;
         }
         // Reached for null, empty or unmatched text such as "fax", so callers must treat UNKNOWN
         // as a possible value.
         return UNKNOWN;
      }
      

   }
   
   private SoundDTO unavailSound;
   
   private SoundDTO busySound;
   
   /**
    * The Boolean flags here are boxed, so null (not set) stays distinct from false. Unboxing a
    * null getter result throws NullPointerException.
    */
   private Boolean leaveMessage;

   private Boolean hold;

   private RedialType redialType;
   
   private Boolean operator;

   /**
    * Deprecated, along with its accessors. operatorNumberDTO is a separate field of another type,
    * and neither setter updates the other.
    */
   @Deprecated
   private PhoneNumberDTO operatorNumber;

   private NumberDTO operatorNumberDTO;
   
   @PersonalData
   private String email;
   @PersonalData
   private String mobileNumber;
   
   private Boolean autoLogin;
   
   /**
    * Kept as a String, so a PIN such as "0042" keeps its leading zeros.
    */
   @PersonalData
   private String pin;
   
   private Boolean noticeSMS;
   
   private Boolean noticeEmail;
   
   /**
    * These *File sounds are separate fields from unavailSound and busySound, and no accessor
    * copies one into the other.
    */
   private SoundDTO unavailSoundFile;
   private SoundDTO busySoundFile;

   private SoundDTO standardVoicemailSound;
   private VoicemailNumbersDTO voicemailNumbers;

   public SoundDTO getUnavailSound() {
      return unavailSound;
   }

   public void setUnavailSound(SoundDTO unavailSound) {
      this.unavailSound = unavailSound;
   }

   public SoundDTO getBusySound() {
      return busySound;
   }

   public void setBusySound(SoundDTO busySound) {
      this.busySound = busySound;
   }

   public Boolean getLeaveMessage() {
      return leaveMessage;
   }

   public void setLeaveMessage(Boolean leaveMessage) {
      this.leaveMessage = leaveMessage;
   }
   
   public Boolean getHold() {
      return hold;
   }
   
   public void setHold(Boolean hold) {
      this.hold = hold;
   }
   
   public RedialType getRedialType() {
      return redialType;
   }

   public void setRedialType(RedialType redialType) {
      this.redialType = redialType;
   }
   
   public Boolean getOperator() {
      return operator;
   }
   
   public void setOperator(Boolean operator) {
      this.operator = operator;
   }
   
   @Deprecated
   public PhoneNumberDTO getOperatorNumber() {
      return operatorNumber;
   }

   @Deprecated
   public void setOperatorNumber(PhoneNumberDTO operatorNumber) {
      this.operatorNumber = operatorNumber;
   }

   public NumberDTO getOperatorNumberDTO() {
      return operatorNumberDTO;
   }

   public void setOperatorNumberDTO(NumberDTO operatorNumberDTO) {
      this.operatorNumberDTO = operatorNumberDTO;
   }

   public String getEmail() {
      return email;
   }

   public void setEmail(String email) {
      this.email = email;
   }

   public String getMobileNumber() {
      return mobileNumber;
   }

   public void setMobileNumber(String mobileNumber) {
      this.mobileNumber = mobileNumber;
   }
   
   public Boolean getAutoLogin() {
      return autoLogin;
   }
   
   public void setAutoLogin(Boolean autoLogin) {
      this.autoLogin = autoLogin;
   }
   
   public String getPin() {
      return pin;
   }
   
   public void setPin(String pin) {
      this.pin = pin;
   }
   
   public Boolean getNoticeSMS() {
      return noticeSMS;
   }
   
   public void setNoticeSMS(Boolean noticeSMS) {
      this.noticeSMS = noticeSMS;
   }
   
   public Boolean getNoticeEmail() {
      return noticeEmail;
   }
   
   public void setNoticeEmail(Boolean noticeEmail) {
      this.noticeEmail = noticeEmail;
   }
   
   public SoundDTO getUnavailSoundFile() {
      return unavailSoundFile;
   }
   
   public void setUnavailSoundFile(SoundDTO unavailSoundFile) {
      this.unavailSoundFile = unavailSoundFile;
   }
   
   public SoundDTO getBusySoundFile() {
      return busySoundFile;
   }
   
   public void setBusySoundFile(SoundDTO busySoundFile) {
      this.busySoundFile = busySoundFile;
   }

   public SoundDTO getStandardVoicemailSound() {
      return standardVoicemailSound;
   }

   public void setStandardVoicemailSound(SoundDTO standardVoicemailSound) {
      this.standardVoicemailSound = standardVoicemailSound;
   }

   public VoicemailNumbersDTO getVoicemailNumbers() {
      return voicemailNumbers;
   }

   public void setVoicemailNumbers(VoicemailNumbersDTO voicemailNumbers) {
      this.voicemailNumbers = voicemailNumbers;
   }
}
