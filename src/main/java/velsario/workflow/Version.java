/*
 * Release constants; version joins the three numbers, here "1.1.0", without patch.
 */
package velsario.workflow;

public interface Version
{
  byte    major          = 1,
          minor          = 1,
          sub            = 0;
  String  patch          = "";
  String  version        = major + "." + minor + "." + sub,
          displayVersion = version;
}
