/*
 * Product DTO that adds two lists of feature product DTOs, all feature products and the default
 * ones, on top of what ProductDTO holds.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;
import java.util.List;

public class LicenseProductDTO extends ProductDTO implements Serializable {

    /**
     * Static, so references resolve by the type named in code, not the runtime class; it hides any
     * same-named field in a superclass.
     */
    protected static final String DTO_SUBTYPE = "LicenseProductDTO";

    private List<FeatureProductDTO> featureProducts;
    private List<FeatureProductDTO> defaultFeatureProducts;

    public List<FeatureProductDTO> getFeatureProducts() {
        return featureProducts;
    }

    public void setFeatureProducts(final List<FeatureProductDTO> featureProducts) {
        this.featureProducts = featureProducts;
    }

    public List<FeatureProductDTO> getDefaultFeatureProducts() {
        return defaultFeatureProducts;
    }

    public void setDefaultFeatureProducts(final List<FeatureProductDTO> defaultFeatureProducts) {
        this.defaultFeatureProducts = defaultFeatureProducts;
    }
}
