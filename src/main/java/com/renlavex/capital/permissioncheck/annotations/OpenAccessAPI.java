package com.renlavex.capital.permissioncheck.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Annotation to tune down warnings for methods that do not have security, for whatever reason.
 * Exception requests should include the documented {@link #explanation()} of risks and the {@link
 * #reviewer()} should be someone other than the PR creator.
 */
@Target({ElementType.CONSTRUCTOR, ElementType.METHOD})
public @interface OpenAccessAPI {

  // Both elements are required with no default, so every use must record its risks and a reviewer.
  String explanation();

  String reviewer();
}
