/*
 * Holds the swagger2.* settings: the API info fields, a contact, and two maps of Param entries,
 * one for global parameters and one for auth parameters. The contact and both maps start as
 * non-null objects, so property binding can fill in single nested keys such as
 * swagger2.contact.author. LinkedHashMap keeps the entries in the order they were bound.
 */
package me.kiwi.frwk.swagger2.config;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * swagger2.* 配置
 */
public class Swagger2Prop {

    private String title;

    private String termsOfServiceUrl;

    private String version;

    private String description;

    /**
     * Starts as an empty Contact, so getContact never returns null unless setContact is given
     * null.
     */
    private Contact contact = new Contact();

    /**
     * 全局参数，如 header
     */
    private Map<String, Param> globals = new LinkedHashMap<>();

    /**
     * 认证参数
     */
    private Map<String, Param> auths = new LinkedHashMap<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTermsOfServiceUrl() {
        return termsOfServiceUrl;
    }

    public void setTermsOfServiceUrl(String termsOfServiceUrl) {
        this.termsOfServiceUrl = termsOfServiceUrl;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public Map<String, Param> getGlobals() {
        return globals;
    }

    /**
     * Replaces the whole map; entries bound earlier are not merged into it.
     */
    public void setGlobals(Map<String, Param> globals) {
        this.globals = globals;
    }

    public Map<String, Param> getAuths() {
        return auths;
    }

    public void setAuths(Map<String, Param> auths) {
        this.auths = auths;
    }

    /**
     * Author, url and email of the API contact; each stays null unless it is configured.
     */
    public static class Contact {

        private String author;

        private String url;

        private String email;

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }
    }

    /**
     * One documented parameter. In the tests, swagger2.globals.token.name=X-Token binds the key
     * token to a Param whose name is X-Token, so the map key and the shown name differ.
     */
    public static class Param {

        private String name;

        private String description;

        /**
         * The tests set this to "string" for the X-Token header.
         */
        private String modelRefer;

        /**
         * The tests use "header", and the generated docs then show "in":"header" for that
         * parameter.
         */
        private String paramType;

        /**
         * A primitive, so it is false when the property is not configured.
         */
        private boolean required;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getModelRefer() {
            return modelRefer;
        }

        public void setModelRefer(String modelRefer) {
            this.modelRefer = modelRefer;
        }

        public String getParamType() {
            return paramType;
        }

        public void setParamType(String paramType) {
            this.paramType = paramType;
        }

        public boolean getRequired() {
            return required;
        }

        public void setRequired(boolean required) {
            this.required = required;
        }
    }
}
