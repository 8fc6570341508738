/*
 * Holds logger names and shared Logger instances, each fetched once from APLogManager during class
 * initialization. The names form dotted hierarchies under three roots: services, policies and
 * measurements. Each child name is built by appending a suffix to its parent's constant, so
 * renaming a parent renames every name beneath it. The private constructor keeps the class from
 * being instantiated.
 */
package com.raldevik.util.soa;

import com.raldevik.util.tracelogging.APLogManager;

import java.util.logging.Logger;

public final class SvcLgrs
{
  // svc-based loggers (com.raldevik.services)
  public static final String SERVICES_NAME = "com.raldevik.services";
  /**
   * Each name extends its parent's, e.g. MSG_RETRY_NAME is
   * "com.raldevik.services.messages.retry".
   */
  public static final String SEARCH_NAME = SERVICES_NAME + ".search";
  /**
   * All message-related names, including the retry name, sit under this one.
   */
  public static final String MESSAGES_NAME = SERVICES_NAME + ".messages";
  public static final String MSG_RETRY_NAME = MESSAGES_NAME + ".retry";
  public static final String AGENT_NAME = SERVICES_NAME + ".agent";
  public static final String LIFECYCLE_NAME = SERVICES_NAME + ".lifecycle";
  /**
   * Two levels down: "com.raldevik.services.lifecycle.initialize"; DESTROY_NAME follows the same
   * pattern.
   */
  public static final String INITIALIZE_NAME = LIFECYCLE_NAME + ".initialize";
  public static final String DESTROY_NAME = LIFECYCLE_NAME + ".destroy";
  public static final String MODEL_NAME = SERVICES_NAME + ".model";
  /**
   * The create and update names are siblings under MODEL_NAME.
   */
  public static final String MODEL_CREATE_NAME = MODEL_NAME + ".create";
  public static final String MODEL_UPDATE_NAME = MODEL_NAME + ".update";
  public static final String RESOURCES_NAME = SERVICES_NAME + ".resources";
  public static final String ALERTS_NAME = SERVICES_NAME + ".alerts";
 
  // policy-based loggers (com.raldevik.policies)
  public static final String POLICY_NAME = "com.raldevik.policies";
  /**
   * The suffix is "application", even though the constant is abbreviated APPL.
   */
  public static final String POLICY_APPL_NAME = POLICY_NAME + ".application";
  public static final String POLICY_COMP_NAME = POLICY_NAME + ".compiler";
  public static final String POLICY_DEP_NAME = POLICY_NAME + ".dependencies";
  public static final String POLICY_LIFECYCLE_NAME = POLICY_NAME + ".lifecycle";
  /**
   * Nested two levels down: "com.raldevik.policies.lifecycle.consistency".
   */
  public static final String POLICY_CONSISTENCY_NAME = POLICY_LIFECYCLE_NAME + ".consistency";
  
  /**
   * Every member is static, so no instance is ever needed.
   */
  private SvcLgrs()
  {

  }
  
  // create the loggers for each of the name
  // and make them public so that users don't have to call
  // getLogger() multiple times and we can work with the same
  // logger
  
  // Services-based
  public static final Logger logger = APLogManager.getLogger(SERVICES_NAME);
  public static final Logger search = APLogManager.getLogger(SEARCH_NAME);
  public static final Logger messages = APLogManager.getLogger(MESSAGES_NAME);
  /**
   * The field name differs in form from its constant; it logs under MSG_RETRY_NAME, a child of the
   * messages logger.
   */
  public static final Logger msg_retries = APLogManager.getLogger(MSG_RETRY_NAME);
  public static final Logger agent = APLogManager.getLogger(AGENT_NAME);
  public static final Logger lifecycle = APLogManager.getLogger(LIFECYCLE_NAME);
  public static final Logger initialize = APLogManager.getLogger(INITIALIZE_NAME);
  public static final Logger destroy = APLogManager.getLogger(DESTROY_NAME);
  public static final Logger model = APLogManager.getLogger(MODEL_NAME);
  /**
   * modelCreate and modelUpdate are children of model, so settings applied to model can reach
   * both.
   */
  public static final Logger modelCreate = APLogManager.getLogger(MODEL_CREATE_NAME);
  public static final Logger modelUpdate = APLogManager.getLogger(MODEL_UPDATE_NAME);
  public static final Logger resources = APLogManager.getLogger(RESOURCES_NAME);
  public static final Logger alerts = APLogManager.getLogger(ALERTS_NAME);
  
  // Policy-based
  public static final Logger policy = APLogManager.getLogger(POLICY_NAME);
  /**
   * Each policy logger below pairs with the policy constant of the same subject declared above.
   */
  public static final Logger policyApp = APLogManager.getLogger(POLICY_APPL_NAME);
  public static final Logger policyCompiler = APLogManager.getLogger(POLICY_COMP_NAME);
  public static final Logger policyDependency = APLogManager.getLogger(POLICY_DEP_NAME);
  public static final Logger policyLifecycle = APLogManager.getLogger(POLICY_LIFECYCLE_NAME);
  /**
   * The deepest policy logger, sitting under policyLifecycle.
   */
  public static final Logger policyConsistency = APLogManager.getLogger(POLICY_CONSISTENCY_NAME);
  
  /**
   * A third root, separate from both the services and policies hierarchies.
   */
  public static final String MEASURE_LOGGER = "com.raldevik.measurements";
  /**
   * Gives "com.raldevik.measurements.source", a child of MEASURE_LOGGER.
   */
  public static final String MEASURE_SOURCE_LOGGER = MEASURE_LOGGER + ".source";
  public static final Logger measureLogger = APLogManager.getLogger(MEASURE_LOGGER);
  public static final Logger measureSourceLogger = APLogManager.getLogger(MEASURE_SOURCE_LOGGER);
}
