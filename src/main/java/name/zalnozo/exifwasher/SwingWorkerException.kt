/*
 * Defines an Exception subclass whose only data is a message string.
 */
package name.zalnozo.exifwasher

class SwingWorkerException(message: String) :
    Exception(message)
