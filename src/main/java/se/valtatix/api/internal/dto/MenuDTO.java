/*
 * Wraps a list of menu sections in one serialisable object.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;
import java.util.List;

/**
 * Container for menuSectionDTOS
 */
public class MenuDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<MenuSectionDTO> menuSectionDTOS;

    /**
     * The only constructor takes the list and stores it as given, so a null argument leaves the
     * getter returning null.
     */
    public MenuDTO(List<MenuSectionDTO> menuSectionDTOS) {
        this.menuSectionDTOS = menuSectionDTOS;
    }

    public List<MenuSectionDTO> getMenuSectionDTOS() {
        return menuSectionDTOS;
    }

    public void setMenuSectionDTOS(List<MenuSectionDTO> menuSectionDTOS) {
        this.menuSectionDTOS = menuSectionDTOS;
    }
}
