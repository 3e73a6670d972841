// Small working replacement of FlexibleAdapter 5.0, which Maven Central does not serve in a pre-AndroidX version.
package eu.davidea.flexibleadapter;

public enum Payload {
    ADD_SUB_ITEM
}
