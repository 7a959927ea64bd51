// Stand-in for the host CMS API (not the real host): only the members the plug-in code calls.
package run.halo.app.core.extension;

import run.halo.app.extension.AbstractExtension;

/** A user of the host, kept in the extension store under its user name. */
public class User extends AbstractExtension {

    private UserSpec spec = new UserSpec();

    public UserSpec getSpec() {
        return spec;
    }

    public void setSpec(UserSpec spec) {
        this.spec = spec;
    }

    public static class UserSpec {
        private String displayName;
        private String email;
        private String phone;
        private String avatar;

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }
    }
}
