/*
 * Binds SignupActivity's five annotated view fields to views in its layout, and clears them again.
 * bind looks each view up by resource id through the Finder, which fails with the quoted field
 * name if a required view is absent, and then casts the view to the field's type. unbind sets
 * every field to null, so the activity no longer holds references to the views.
 */
package com.ixbevo.polymathapp;

import android.view.View;

import butterknife.ButterKnife;

public class SignupActivity$$ViewBinder<T extends com.ixbevo.polymathapp.SignupActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local variable is reused for each lookup before the cast into its field.
    View view;
    view = finder.findRequiredView(source, R.id.input_name, "field '_nameText'");
    target._nameText = finder.castView(view, R.id.input_name, "field '_nameText'");
    view = finder.findRequiredView(source, R.id.input_email, "field '_emailText'");
    target._emailText = finder.castView(view, R.id.input_email, "field '_emailText'");
    view = finder.findRequiredView(source, R.id.input_password, "field '_passwordText'");
    target._passwordText = finder.castView(view, R.id.input_password, "field '_passwordText'");
    view = finder.findRequiredView(source, R.id.input_reEnterPassword, "field '_reEnterPasswordText'");
    target._reEnterPasswordText = finder.castView(view, R.id.input_reEnterPassword, "field '_reEnterPasswordText'");
    view = finder.findRequiredView(source, R.id.btn_signup2, "field '_signupButton'");
    target._signupButton = finder.castView(view, R.id.btn_signup2, "field '_signupButton'");
  }

  @Override
  public void unbind(T target) {
    target._nameText = null;
    target._emailText = null;
    target._passwordText = null;
    target._reEnterPasswordText = null;
    target._signupButton = null;
  }
}
