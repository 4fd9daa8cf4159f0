/*
 * Binds the login screen's views into LoginActivity's fields. bind looks up each view by id in the
 * source and casts it to the field's declared type, and unbind clears the same five fields to
 * null.
 */
package com.ixbevo.polymathapp;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

public class LoginActivity$$ViewBinder<T extends com.ixbevo.polymathapp.LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView reports the quoted field description when the id is absent from the source,
    // so a layout that lacks any of these views stops binding at that view.
    view = finder.findRequiredView(source, R.id.input_username, "field '_usernameText'");
    target._usernameText = finder.castView(view, R.id.input_username, "field '_usernameText'");
    view = finder.findRequiredView(source, R.id.input_password, "field '_passwordText'");
    target._passwordText = finder.castView(view, R.id.input_password, "field '_passwordText'");
    view = finder.findRequiredView(source, R.id.btn_login, "field '_loginButton'");
    target._loginButton = finder.castView(view, R.id.btn_login, "field '_loginButton'");
    view = finder.findRequiredView(source, R.id.btn_signup, "field '_signupLink'");
    target._signupLink = finder.castView(view, R.id.btn_signup, "field '_signupLink'");
    view = finder.findRequiredView(source, R.id.link_forget, "field '_forgetLink'");
    target._forgetLink = finder.castView(view, R.id.link_forget, "field '_forgetLink'");
  }

  /**
   * Nulling the fields releases the target's hold on the views after unbinding.
   */
  @Override public void unbind(T target) {
    target._usernameText = null;
    target._passwordText = null;
    target._loginButton = null;
    target._signupLink = null;
    target._forgetLink = null;
  }
}
