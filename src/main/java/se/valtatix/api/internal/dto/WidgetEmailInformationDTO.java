/*
 * Pairs an email address with the CustomerWidgetEntityKey of a widget. It is a mutable bean with
 * plain getters and setters and no validation, so either field may be null.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

import se.valtatix.api.internal.entity.CustomerWidgetEntityKey;

public class WidgetEmailInformationDTO implements Serializable {

   private  String emailAddress;
   private  CustomerWidgetEntityKey widgetEntityKey;
   
   public String getEmailAddress() {
      return emailAddress;
   }
   public void setEmailAddress(String emailAddress) {
      this.emailAddress = emailAddress;
   }
   
   public CustomerWidgetEntityKey getWidgetEntityKey() {
      return widgetEntityKey;
   }
   
   public void setWidgetEntityKey(CustomerWidgetEntityKey widgetEntityKey) {
      this.widgetEntityKey = widgetEntityKey;
   }
}
