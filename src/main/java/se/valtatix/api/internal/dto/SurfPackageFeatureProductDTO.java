package se.valtatix.api.internal.dto;

import java.io.Serializable;

/**
 * Feature product of the "SurfPackageFeatureProductDTO" subtype.
 */
public class SurfPackageFeatureProductDTO extends FeatureProductDTO implements Serializable {
}
