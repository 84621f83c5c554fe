/* Stand-in for the portal's transaction annotation. The portal weaves an aspect around the
 * annotated methods; modules/cms weaves the stand-in aspect TransactionEnforcer around them. */
package com.sysavio.cms.portal.util.transaction;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface Transactional {
}
