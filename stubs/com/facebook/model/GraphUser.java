// Stand-in for the Facebook SDK 3.x GraphUser: the typed view of a profile held by the stand-in
// graph (the one typed on the stand-in's sign-in screen).
package com.facebook.model;

public interface GraphUser extends GraphObject {

    String getId();

    String getName();

    String getFirstName();

    String getLastName();

    String getBirthday();
}
