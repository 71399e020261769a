/*
 * Carries session data: an extension, a user language, the operator users and two Boolean flags
 * for debug-level logging and a temporary password. The flags are boxed, so null stays distinct
 * from false, and callers that test them directly need a null check. Getters return the stored
 * references as they are.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("UnusedDeclaration")
public class SessionDTO implements Serializable {
    /**
     * Serialization version; altering it makes instances written before the change unreadable by
     * Java serialization.
     */
    private static final long serialVersionUID = 3l;

    private ExtensionDTO extension;
    private Boolean debugLevelLogging;
    private LanguageDTO userLanguage;
    private Boolean hasTemporaryPassword;
    private List<OperatorUserDTO> operatorUsers;

    public ExtensionDTO getExtension() {
        return extension;
    }

    public void setExtension(ExtensionDTO extension) {
        this.extension = extension;
    }

    public Boolean getDebugLevelLogging() {
        return debugLevelLogging;
    }

    public void setDebugLevelLogging(Boolean debugLevelLogging) {
        this.debugLevelLogging = debugLevelLogging;
    }

    public LanguageDTO getUserLanguage() {
        return userLanguage;
    }

    public void setUserLanguage(LanguageDTO userLanguage) {
        this.userLanguage = userLanguage;
    }

    public Boolean getHasTemporaryPassword() {
        return hasTemporaryPassword;
    }

    public void setHasTemporaryPassword(Boolean hasTemporaryPassword) {
        this.hasTemporaryPassword = hasTemporaryPassword;
    }

    public List<OperatorUserDTO> getOperatorUsers() {
        return operatorUsers;
    }

    public void setOperatorUsers(List<OperatorUserDTO> operatorUsers) {
        this.operatorUsers = operatorUsers;
    }

}
