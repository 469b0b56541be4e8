/*
 * Declares an empty public class with no fields or methods.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

public class PersonalCenter_copy20141113 {
}
