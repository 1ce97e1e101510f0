// Stand-in for Style of the com.github.johnpersano.supertoasts library, which no registry here
// serves. The app only creates it (new Style()) to hand to SuperActivityToast.create; the toast's
// look comes from the setters called on the toast itself.
package com.github.johnpersano.supertoasts.library;

public class Style {
}
