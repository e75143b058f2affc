/*
 * Holds the fully qualified annotation names used by the permission check processor. The Spring
 * Service stereotype selects which classes get inspected, and any method carrying one of the names
 * in SECURITY_ANNOTATIONS counts as secured. The names are kept as strings, so this code holds no
 * class reference to Spring or Error Prone.
 */
package com.renlavex.capital.permissioncheck.processor;

import com.renlavex.capital.permissioncheck.annotations.OpenAccessAPI;
import com.renlavex.capital.permissioncheck.annotations.SqlPermissionAPI;

import java.util.List;

public interface AnnotationConstants {

  String SPRING_SERVICE = "org.springframework.stereotype.Service";
  String SPRING_SECURITY_PRE_AUTHORIZE = "org.springframework.security.access.prepost.PreAuthorize";
  String SPRING_SECURITY_POST_AUTHORIZE =
      "org.springframework.security.access.prepost.PostAuthorize";
  String SPRING_SECURITY_PRE_FILTER = "org.springframework.security.access.prepost.PreFilter";
  String SPRING_SECURITY_POST_FILTER = "org.springframework.security.access.prepost.PostFilter";
  String ERROR_PRONE_RESTRICTED_API = "com.google.errorprone.annotations.RestrictedApi";
  /**
   * These are matched against the string form of each annotation type on a method, so every entry
   * must be a fully qualified name.
   */
  List<String> SECURITY_ANNOTATIONS =
      List.of(
          OpenAccessAPI.class.getName(),
          SqlPermissionAPI.class.getName(),
          SPRING_SECURITY_PRE_AUTHORIZE,
          SPRING_SECURITY_POST_AUTHORIZE,
          SPRING_SECURITY_PRE_FILTER,
          SPRING_SECURITY_POST_FILTER,
          ERROR_PRONE_RESTRICTED_API);
}
