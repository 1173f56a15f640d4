/*
 * Snapshot of seven User fields taken once in the constructor, so later changes to the User are
 * not reflected. Gson serializes these private fields under their own names, so renaming any of
 * them changes the JSON keys that the React side receives through getCurrentUser.
 */
package me.welretor.external;

import me.welretor.model.User;

public class WebUser  {
   private String userId;
   private String firstName;
   private String lastName;
   private String company;
   private String title;
   private String imageUrl;
   private String userIdentifierId;

   public WebUser(User user) {
      userId = user.getId();
      firstName = user.getFirstName();
      lastName = user.getLastName();
      company = user.getCompany();
      title = user.getTitle();
      imageUrl = user.getImageUrl();
      userIdentifierId = user.getUserIdentifierId();
   }

   public String getFirstName() {
      return firstName;
   }

   public String getLastName() {
      return lastName;
   }

   public String getImageUrl() {
      return imageUrl;
   }

   public String getTitle() {
      return title;
   }

   public String getCompany() {
      return company;
   }

   public String getId() {
      return userId;
   }

   public String getUserIdentifierId() {
      return userIdentifierId;
   }
}
