package com.sap.xs.env;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.StringJoiner;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Cloud Foundry services.
 */
public class VcapServices {

    /**
     * Cloud Foundry environment variable. Contains information about the bound services.
     */
    public static final String VCAP_SERVICES = "VCAP_SERVICES";
    private static final Logger LOGGER = Logger.getLogger(VcapServices.class.getName());
    private static final ObjectReader READER = new ObjectMapper().readerFor(new TypeReference<Map<String, List<Service>>>() {
    });
    /**
     * Flattened services in JSON document order, since Jackson builds maps as LinkedHashMap by
     * default. Every "first match" result depends on this order.
     */
    private final List<Service> services = new ArrayList<>();

    public VcapServices() {
    }

    private VcapServices(Map<String, List<Service>> map) {
        // The top-level keys are discarded and only the lists are concatenated. Entries with the
        // same name under different keys are all kept.
        map.values().forEach(services::addAll);
    }

    public static VcapServices fromEnvironment() {
        return from(System.getenv(VCAP_SERVICES));
    }

    public static VcapServices fromSystemProperty() {
        return from(System.getProperty(VCAP_SERVICES));
    }

    /**
     * Same empty-input rule as VcapApplication. Logger.throwing records the parse error at FINER,
     * not FINE, so FINE logging alone will not show it.
     */
    public static VcapServices from(String services) {
        if ((services != null) && !services.trim().isEmpty()) {
            // The supplier builds the message only when FINE is enabled. The raw text passes
            // through StringUtil.hidePasswords before logging.
            LOGGER.fine(() -> "Parsing " + VCAP_SERVICES + ": " + StringUtil.hidePasswords(services));
            try {
                final VcapServices vcapServices = new VcapServices(READER.readValue(services));
                LOGGER.fine(() -> "Parsed " + VCAP_SERVICES + ": " + vcapServices.toString());
                return vcapServices;
            } catch (IOException e) {
                LOGGER.throwing("VcapServices", "from", e);
                throw new IllegalArgumentException("Cannot parse " + VCAP_SERVICES + ".");
            }
        }
        return new VcapServices();
    }

    /**
     * Returns the credentials of a service.
     * 
     * @param serviceName
     *            The service name.
     * @return The credentials or null, if not found.
     */
    public Credentials getCredentials(String serviceName) {
        Optional<Service> service = getService(serviceName);
        if (service.isPresent()) {
            return service.get().getCredentials();
        }
        return null;
    }

    /**
     * Returns a service instance by name.
     * 
     * @param serviceName
     *            The name of the service instance.
     * @return The service instance or an empty optional.
     */
    public Optional<Service> getService(String serviceName) {
        // Exact, case-sensitive equality on getServiceInstanceName(), not a regex. serviceName
        // must not be null. When names repeat, the earliest service in list order is returned.
        return services.stream().filter(s -> serviceName.equals(s.getServiceInstanceName())).findFirst();
    }

    /**
     * Returns a string representation of the list of service names.
     * 
     * @return A string representation of the list of service names.
     */
    public String getServiceNames() {
        return getServices().toString();
    }

    /**
     * Returns the list of service names.
     * 
     * @return The list of service names.
     */
    public List<String> getServices() {
        // The list holds getName() values, the field the filters match, not the
        // getServiceInstanceName() used by getService. Null names are included.
        List<String> names = new ArrayList<>();
        for (Service service : services) {
            names.add(service.getName());
        }
        return Collections.unmodifiableList(names);
    }

    /**
     * Returns whether a service is bound.
     * 
     * @param filter
     *            A regular expressions that should match one of the name, label or tags of a service.
     * @param credentialsAttribute
     *            The credentials attribute.
     * @param credentialsAttributePrefix
     *            The credentials attribute prefix.
     * @return true, if a service that matches the filter is found.
     */
    public boolean isServiceBound(String filter, String credentialsAttribute, String credentialsAttributePrefix) {
        // Passing false stops the search at the first hit.
        return !findServices(filter, credentialsAttribute, credentialsAttributePrefix, false).isEmpty();
    }

    /**
     * Returns whether a service is bound.
     * 
     * @param filter
     *            A regular expressions that should match the given attribute of a service.
     * @param serviceAttribute
     *            A service attribute.
     * @return true, if a service that matches the filter is found.
     */
    public boolean isServiceBound(String filter, ServiceAttribute serviceAttribute) {
        return !findServices(filter, serviceAttribute).isEmpty();
    }

    /**
     * Returns the first service that matches the filter.
     * 
     * @param filter
     *            A regular expressions that should match the label, name, or tags of a service.
     * @param credentialsAttribute
     *            The credentials attribute.
     * @param credentialsAttributePrefix
     *            The credentials attribute prefix.
     * @return The first service that matches the filter or null.
     */
    public Service findService(String filter, String credentialsAttribute, String credentialsAttributePrefix) {
        final List<Service> result = findServices(filter, credentialsAttribute, credentialsAttributePrefix, false);
        if (result.isEmpty()) {
            return null;
        }
        return result.iterator().next();
    }

    /**
     * Returns the only service whose label, name, or tags contain the filter.
     * 
     * @param filter
     *            A string that should be contained in the label, name, or tags of a service.
     * @param requiredAttributes
     *            A list of attributes the service credentials should have.
     * @return The service or null, if none or more than one service matches.
     */
    public Service findOneService(String filter, List<String>... requiredAttributes) {
        // filter is a plain substring here, not a regex. A null or empty filter yields no
        // candidates and therefore null. Exactly one candidate may match: a second match makes the
        // result null even if that one lacks the required credentials.
        final List<Service> filteredServices = findServices(filter);
        if (filteredServices.isEmpty() || filteredServices.size() > 1) {
            return null;
        }
        Service service = filteredServices.get(0);
        Credentials credentials = service.getCredentials();
        return (credentials != null) && credentials.hasRequiredAttributes(requiredAttributes) ? service : null;
    }

    /**
     * Returns all services that match the filter.
     * 
     * @param filter
     *            A regular expressions that should match the name, label or tags of a service.
     * @param credentialsAttribute
     *            The credentials attribute.
     * @param credentialsAttributePrefix
     *            The credentials attribute prefix.
     * @return All services that match the filter or an empty list.
     */
    public List<Service> findServices(String filter, String credentialsAttribute, String credentialsAttributePrefix) {
        return findServices(filter, credentialsAttribute, credentialsAttributePrefix, true);
    }

    /**
     * Returns all services that match the filter.
     * 
     * @param filter
     *            A regular expressions that should match the given attribute of a service.
     * @param serviceAttribute
     *            The service attribute to check.
     * @return All services that match the filter or an empty list.
     */
    public ArrayList<Service> findServices(String filter, ServiceAttribute serviceAttribute) {
        // matches() needs the whole value to match. For example, "hana" does not match "hana-db",
        // but "hana.*" does. A null filter or invalid syntax throws from Pattern.compile.
        final Pattern pattern = Pattern.compile(filter);
        final ArrayList<Service> result = new ArrayList<>();
        for (Service service : services) {
            LOGGER.fine(() -> "findServices \"" + filter + "\" checking service " + serviceLogString(service));
            if (matcherAttribute(pattern, service, serviceAttribute)) {
                result.add(service);
            }
        }
        return result;
    }

    @Override
    public String toString() {
        StringJoiner sj = new StringJoiner(",", "[", "]");
        services.forEach(s -> sj.add(serviceLogString(s)));
        return sj.toString();
    }

    private List<Service> findServices(String filter) {
        final ArrayList<Service> result = new ArrayList<>();
        if (filter == null || filter.isEmpty()) {
            LOGGER.fine(() -> "findServices: filter is null/empty.");
            return result;
        }
        for (Service service : services) {
            LOGGER.fine(() -> "findServices \"" + filter + "\" checking service " + serviceLogString(service));
            if (containsMatcher(filter, service)) {
                result.add(service);
            }
        }
        return result;
    }

    /**
     * Checks name, then label, then each tag, and stops at the first hit. contains() is
     * case-sensitive.
     */
    private boolean containsMatcher(String filter, Service service) {
        final String name = service.getName();
        if (name != null && name.contains(filter)) {
            LOGGER.fine(() -> "containsMatcher \"" + filter + "\" returns true. name matches.");
            return true;
        }
        final String label = service.getLabel();
        if (label != null && label.contains(filter)) {
            LOGGER.fine(() -> "containsMatcher \"" + filter + "\" returns true. label matches.");
            return true;
        }
        for (String tag : service.getTags()) {
            if (tag.contains(filter)) {
                LOGGER.fine(() -> "containsMatcher \"" + filter + "\" returns true. tag matches.");
                return true;
            }
        }
        return false;
    }

    /**
     * A service is selected when its name, label or a tag fully matches, or when a credential
     * attribute starts with the prefix. The filter is compiled even when only the credential test
     * is wanted, so it must still be a valid regex.
     */
    private List<Service> findServices(String filter, String credentialsAttribute, String credentialsAttributePrefix, boolean all) {
        final Pattern pattern = Pattern.compile(filter);
        final List<Service> result = new ArrayList<>();
        for (Service service : services) {
            LOGGER.fine(() -> "findServices \"" + filter + "\" checking service " + serviceLogString(service));
            // The credential test runs only when the regex misses. With all set to false, the loop
            // returns at most one service.
            if (matcher(pattern, service) || stringMatcher(service.getCredentials(), credentialsAttribute, credentialsAttributePrefix)) {
                result.add(service);
                if (!all) {
                    break;
                }
            }
        }
        return result;
    }

    private boolean matcherAttribute(Pattern pattern, Service service, ServiceAttribute attribute) {
        // Only the branch for the requested attribute runs. The other attributes are never
        // consulted.
        if (attribute.equals(ServiceAttribute.NAME)) {
            final String name = service.getName();
            if (name != null && pattern.matcher(name).matches()) {
                LOGGER.fine(() -> "matcherAttribute \"" + pattern + "\" matched name \"" + name + "\".");
                return true;
            }
        }
        if (attribute.equals(ServiceAttribute.LABEL)) {
            final String label = service.getLabel();
            if (label != null && pattern.matcher(label).matches()) {
                LOGGER.fine(() -> "matcherAttribute \"" + pattern + "\" matched label \"" + label + "\".");
                return true;
            }
        }
        if (attribute.equals(ServiceAttribute.TAGS)) {
            for (String tag : service.getTags()) {
                if (pattern.matcher(tag).matches()) {
                    LOGGER.fine(() -> "matcherAttribute \"" + pattern + "\" matched tag \"" + tag + "\".");
                    return true;
                }
            }
        }
        return false;
    }

    private boolean matcher(Pattern pattern, Service service) {
        final String name = service.getName();
        if (name != null && pattern.matcher(name).matches()) {
            LOGGER.fine(() -> "matcher \"" + pattern + "\" matched name \"" + name + "\".");
            return true;
        }
        final String label = service.getLabel();
        if (label != null && pattern.matcher(label).matches()) {
            LOGGER.fine(() -> "matcher \"" + pattern + "\" matched label \"" + label + "\".");
            return true;
        }
        for (String tag : service.getTags()) {
            if (pattern.matcher(tag).matches()) {
                LOGGER.fine(() -> "matcher \"" + pattern + "\" matched tag \"" + tag + "\".");
                return true;
            }
        }
        return false;
    }

    private boolean stringMatcher(Credentials credentials, String attribute, String attributePrefix) {
        // A null attribute turns off the credential fallback, so only the regex decides.
        if (credentials == null || attribute == null) {
            return false;
        }
        final Object attributeValue = credentials.get(attribute);
        // The value is compared through toString(), so a non-string value matches by its text. For
        // example, 30015 matches the prefix "300".
        if (attributeValue != null && attributeValue.toString().startsWith(attributePrefix)) {
            LOGGER.fine(() -> "stringMatcher \"" + attribute + "\"/\"" + attributePrefix + "\" matched.");
            return true;
        }
        return false;
    }

    /**
     * Only name, label and tags are logged here; credentials are never included.
     */
    private String serviceLogString(Service service) {
        final StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"name\":").append(service.getName()).append("\"");
        sb.append(", \"label\"=\"").append(service.getLabel()).append("\"");
        sb.append(", \"tags\":").append(StringUtil.listAsJson(service.getTags()));
        sb.append("}");
        return sb.toString();
    }
}
