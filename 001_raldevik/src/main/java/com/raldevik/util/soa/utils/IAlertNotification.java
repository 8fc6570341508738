/*
 * Describes one alert notification: key, topic, subtopic, source, event, severity, message and a
 * map of info values, plus logger-style methods and send. The constants give the standard topic,
 * subtopic, source and event strings and the keys for the info map.
 */
package com.raldevik.util.soa.utils;

import java.util.Map;
import java.util.logging.Level;

public interface IAlertNotification
{
  /**
   * NO_ALERT_KEY, TOPIC_NONE and SUBTOPIC_NONE are null, so test for them with == or a null check;
   * calling equals on them throws NullPointerException.
   */
  static final String NO_ALERT_KEY = null;

  static final String TOPIC_NONE = null;
  static final String TOPIC_SYSTEM_ALERT = "Service Status";
  static final String TOPIC_SERVICE_MODEL = "Service Model";

  static final String SUBTOPIC_NONE = null;
  static final String SUBTOPIC_AMBIGUOUS_SERVICE = "Ambiguous Service";
  static final String SUBTOPIC_ROUTER_MODELING = "Router Modeling";
  static final String SUBTOPIC_ENDPOINT_DELETED = "Endpoint Deleted";
  static final String SUBTOPIC_SERVICE_DELETED = "Service Deleted";
  static final String SUBTOPIC_RESOURCE_LIMITS = "System Resource Limitation";

  static final String SOURCE_SYSTEM_ALERT = "System";
  static final String SOURCE_PERFORMANCE_ALERT = "ASLM";
  static final String SOURCE_TRANSACTION_ALERT = "ExM";
  static final String EVENT_SYSTEM_ALERT = "RaldeVik System Alert";

  /**
   * Every info-map key shares this prefix; for example INFO_SENDER_ID is
   * "com.raldevik.notification.senderId".
   */
  static final String INFO_PREFIX = "com.raldevik.notification.";
  static final String INFO_SENDER_ID = INFO_PREFIX + "senderId";
  static final String INFO_SENDER_URL = INFO_PREFIX + "senderUrl";
  static final String INFO_OBJECT_ID = INFO_PREFIX + "objectId";
  static final String INFO_OBJECT_TYPE = INFO_PREFIX + "objectType";
  static final String INFO_OBJECT_NAME = INFO_PREFIX + "objectName";
  static final String INFO_POLICY_ID = INFO_PREFIX + "policyId";
  static final String INFO_POLICY_NAME = INFO_PREFIX + "policyName";
  static final String INFO_INSTRUMENT_NAME = INFO_PREFIX + "instrumentName";
  /**
   * The three consumer keys end in businessObjectId, businessObjectKey and businessObjectName, not
   * in consumer.
   */
  static final String INFO_CONSUMER_ID = INFO_PREFIX + "businessObjectId";
  static final String INFO_CONSUMER_KEY = INFO_PREFIX + "businessObjectKey";
  static final String INFO_CONSUMER_NAME = INFO_PREFIX + "businessObjectName";
  static final String INFO_SERVICE_QNAME = INFO_PREFIX + "serviceQName";
  static final String INFO_SERVICE_VERSION = INFO_PREFIX + "serviceVersion";
  static final String INFO_OPERATION_NAME = INFO_PREFIX + "operation";
  static final String INFO_ENDPOINT_ID = INFO_PREFIX + "endpointId";
  static final String INFO_SERVICE_ID = INFO_PREFIX + "serviceId";
  static final String INFO_CONTAINER_ID = INFO_PREFIX + "containerId";
  static final String INFO_TRANSACTION_ID = INFO_PREFIX + "transactionId";
  static final String INFO_GATEWAY_ID = INFO_PREFIX + "gatewayId";
  static final String INFO_ALERT_KEY = INFO_PREFIX + "alertKey";

  String getKey();
  String getTopic();
  String getSubtopic();
  String getSource();
  String getEvent();
  /**
   * Severity is read back as a String, although IAlertNotificationService takes an AlertSeverity
   * when building a notification.
   */
  String getSeverity();
  String getMessage();
  Map getInfoValues();
  /**
   * The result is a plain Object, so callers must cast it to whatever form the implementation
   * builds.
   */
  Object getNotification();
  
  /**
   * These methods mirror the java.util.logging.Logger signatures, taking a Level and a message
   * with parameters or a Throwable.
   */
  void fine(String message);
  void finer(String message);
  void finest(String message);
  void info(String message);
  boolean isLoggable(Level level);
  void log(Level level, String message);
  void log(Level level, String message, Object param);
  void log(Level level, String message, Object[] params);
  void log(Level level, String message, Throwable thrown);
  void severe(String message);
  void warning(String message);

  void send();
}
