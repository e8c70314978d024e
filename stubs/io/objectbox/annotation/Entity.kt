// Stand-in for ObjectBox's annotations (io.objectbox:objectbox-java-api): @Entity marks a stored class,
// @Id its Long id property. The ObjectBox stand-in reads the model from EntityInfo, not from these.
package io.objectbox.annotation

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
annotation class Entity

@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY, AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.BINARY)
annotation class Id
