package org.jboss.resteasy.client.jaxrs.i18n;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.TypeVariable;
import java.text.MessageFormat;

import javax.ws.rs.core.MediaType;

/**
 * Messages for the RESTeasy Client
 *
 */
public class Messages_$bundle implements Serializable, Messages {
    /**
     * Changing this value makes serialized instances written under the old value fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Shared singleton; readResolve returns it so that deserialization never leaves a second live
     * instance behind.
     */
    public static final Messages_$bundle INSTANCE = new Messages_$bundle();

    /**
     * Templates in this class use two styles. Those with {0}, {1} placeholders go through
     * MessageFormat, and those with %s go through String.format. A template must stay paired with
     * its formatter, because the other formatter leaves the placeholder in the output unreplaced.
     */
    private static final String canOnlySetOneLinkHeaderParam = "RESTEASY004500: You can only set one of LinkHeaderParam.rel() and LinkHeaderParam.title() for on {0}.{1}";
    private static final String cannotSetFormParameter = "RESTEASY004505: Cannot set a form parameter if entity body already set";
    private static final String clientIsClosed = "RESTEASY004510: Client is closed.";
    private static final String clientProxyFor = "RESTEASY004515: Client Proxy for : %s";
    private static final String couldNotCreateURL = "RESTEASY004520: Could not create a URL for {0} in {1}.{2}";
    /**
     * The single quotes here are plain characters only because String.format handles this
     * template. Under MessageFormat a single quote begins quoted text, so the quotes would vanish
     * and the %s would print as literal text.
     */
    private static final String couldNotDeleteFile = "RESTEASY004525: Could not delete file \'%s\' for request:";
    private static final String couldNotFindMethod = "RESTEASY004530: Could not find a method for: %s";
    private static final String couldNotProcessMethod = "RESTEASY004535: Could not process method %s";
    private static final String doesNotSpecifyTypeParameter = "RESTEASY004540: %s does not specify the type parameter T of GenericType<T>";
    private static final String entityAlreadyRead = "RESTEASY004545: The entity was already read, and it was of type %s";
    private static final String failedOnRegisteringClass = "RESTEASY004550: failed on registering class: %s";
    private static final String failedToBufferAbortedResponse = "RESTEASY004555: Failed to buffer aborted response";
    private static final String failedToBufferAbortedResponseNoWriter = "RESTEASY004560: Failed to buffer aborted response. Could not find writer for content-type {0} type: {1}";
    private static final String getRequestCannotHaveBody = "RESTEASY004565: A GET request cannot have a body.";
    private static final String hostnameVerificationFailure = "RESTEASY004570: Hostname verification failure";
    private static final String inputStreamWasEmpty = "RESTEASY004575: Input stream was empty, there is no entity";
    private static final String linkWasNull = "RESTEASY004580: link was null";
    private static final String methodWasNull = "RESTEASY004585: method was null";
    private static final String mustDefineConsumesType = "RESTEASY004590: You must define a @Consumes type on your client method or interface, or supply a default";
    private static final String mustSetLinkHeaderParam = "RESTEASY004595: You must set either LinkHeaderParam.rel() or LinkHeaderParam.title() for on {0}.{1}";
    private static final String mustUseExactlyOneHttpMethod = "RESTEASY004600: You must use at least one, but no more than one http method annotation on: %s";
    private static final String nameWasNull = "RESTEASY004605: name was null";
    private static final String noTypeInformation = "RESTEASY004610: No type information to extract entity with.  You use other getEntity() methods";
    private static final String parametersWasNull = "RESTEASY004615: parameters was null";
    private static final String pathWasNull = "RESTEASY004620: path was null";
    private static final String proxyInterfaceWasNull = "RESTEASY004625: proxyInterface was null";
    private static final String resourceWasNull = "RESTEASY004630: resource was null";
    private static final String resteasyClientProxyFor = "RESTEASY004635: Resteasy Client Proxy for : %s";
    private static final String streamIsClosed = "RESTEASY004640: Stream is closed";
    private static final String templateValuesEntryWasNull = "RESTEASY004645: templateValues entry was null";
    private static final String templateValuesWasNull = "RESTEASY004650: templateValues was null";
    private static final String unableToInvokeRequest = "RESTEASY004655: Unable to invoke request";
    private static final String uriBuilderWasNull = "RESTEASY004660: uriBuilder was null";
    private static final String uriWasNull = "RESTEASY004665: uri was null";
    private static final String valueWasNull = "RESTEASY004670: value was null";
    private static final String verificationPathNotImplemented = "RESTEASY004675: This verification path not implemented";

    /**
     * Protected rather than private so that a subclass can override the $str accessors, while
     * ordinary callers still go through INSTANCE.
     */
    protected Messages_$bundle() {
    }

    /**
     * Returns the message {@code RESTEASY004500: You can only set one of LinkHeaderParam.rel() and LinkHeaderParam.title() for on {0}.{1}}.
     *
     * @return the formatted message
     */
    @Override
    public  final String canOnlySetOneLinkHeaderParam(final String arg0, final String arg1) {
        // MessageFormat fills {0} and {1} by position. For example, the arguments "MyApi" and
        // "get" produce "... for on MyApi.get". A null argument is printed as "null".
        final String result = MessageFormat.format(canOnlySetOneLinkHeaderParam$str(), arg0, arg1);
        return result;
    }

    /**
     * Each public method reads its template only through an accessor like this one, so a subclass
     * can supply different text, for example a translation, while the formatting logic stays the
     * same.
     */
    protected String canOnlySetOneLinkHeaderParam$str() {
        return canOnlySetOneLinkHeaderParam;
    }

    /**
     * Returns the message {@code RESTEASY004505: Cannot set a form parameter if entity body already set}.
     *
     * @return the formatted message
     */
    @Override
    public final String cannotSetFormParameter() {
        // With no arguments, String.format still reads the template, so a stray % in the text
        // would throw IllegalFormatException. A literal percent sign must be written as %%.
        final String result = String.format(cannotSetFormParameter$str());
        return result;

    }

    protected String cannotSetFormParameter$str() {
        return cannotSetFormParameter;
    }

    /**
     * Returns the message {@code RESTEASY004510: Client is closed.}.
     *
     * @return the formatted message
     */
    @Override
    public final String clientIsClosed() {
        final String result = String.format(clientIsClosed$str());
        return result;

    }

    protected String clientIsClosed$str() {
        return clientIsClosed;
    }

    /**
     * Returns the message {@code RESTEASY004515: Client Proxy for : %s}.
     *
     * @return the formatted message
     */
    @Override
    public final String clientProxyFor(final String arg0) {
        // The %s is filled from arg0. A null arg0 is printed as "null" and does not throw.
        final String result = String.format(clientProxyFor$str(), arg0);
        return result;

    }

    protected String clientProxyFor$str() {
        return clientProxyFor;
    }

    /**
     * Returns the message {@code RESTEASY004520: Could not create a URL for {0} in {1}.{2}}.
     *
     * @return the formatted message
     */
    @Override
    public final String couldNotCreateURL(final String arg0, final String arg1, final String arg2) {
        // Three positional arguments fill {0} in {1}.{2}. For example, the arguments "rel", "Api"
        // and "get" produce "Could not create a URL for rel in Api.get".
        final String result = MessageFormat.format(couldNotCreateURL$str(), arg0, arg1, arg2);
        return result;
    }

    protected String couldNotCreateURL$str() {
        return couldNotCreateURL;
    }

    /**
     * Returns the message {@code RESTEASY004525: Could not delete file \'%s\' for request:}.
     *
     * @return the formatted message
     */
    @Override
    public final String couldNotDeleteFile(final String arg0) {
        final String result = String.format(couldNotDeleteFile$str(), arg0);
        return result;

    }

    protected String couldNotDeleteFile$str() {
        return couldNotDeleteFile;
    }

    /**
     * Returns the message {@code RESTEASY004530: Could not find a method for: %s}.
     *
     * @return the formatted message
     */
    @Override
    public final String couldNotFindMethod(final Method arg0) {
        // %s is filled with Method.toString(), the full signature including return type and
        // parameter types, not just the method name.
        final String result = String.format(couldNotFindMethod$str(), arg0);
        return result;

    }

    protected String couldNotFindMethod$str() {
        return couldNotFindMethod;
    }

    /**
     * Returns the message {@code RESTEASY004535: Could not process method %s}.
     *
     * @return the formatted message
     */
    @Override
    public final String couldNotProcessMethod(final Method arg0) {
        final String result = String.format(couldNotProcessMethod$str(), arg0);
        return result;

    }

    protected String couldNotProcessMethod$str() {
        return couldNotProcessMethod;
    }

    /**
     * Returns the message {@code RESTEASY004540: %s does not specify the type parameter T of GenericType<T>}.
     *
     * @return the formatted message
     */
    @Override
    public final String doesNotSpecifyTypeParameter(final TypeVariable arg0) {
        // TypeVariable is an interface, so %s prints whatever toString() the runtime
        // implementation provides. This is usually just the variable's name, such as "T".
        final String result = String.format(doesNotSpecifyTypeParameter$str(), arg0);
        return result;

    }

    protected String doesNotSpecifyTypeParameter$str() {
        return doesNotSpecifyTypeParameter;
    }

    /**
     * Returns the message {@code RESTEASY004545: The entity was already read, and it was of type %s}.
     *
     * @return the formatted message
     */
    @Override
    public final String entityAlreadyRead(final Class arg0) {
        // %s is filled with Class.toString(), which prints a form such as "class
        // java.lang.String", not the bare class name.
        final String result = String.format(entityAlreadyRead$str(), arg0);
        return result;

    }

    protected String entityAlreadyRead$str() {
        return entityAlreadyRead;
    }

    /**
     * Returns the message {@code RESTEASY004550: failed on registering class: %s}.
     *
     * @return the formatted message
     */
    @Override
    public final String failedOnRegisteringClass(final String arg0) {
        final String result = String.format(failedOnRegisteringClass$str(), arg0);
        return result;

    }

    protected String failedOnRegisteringClass$str() {
        return failedOnRegisteringClass;
    }

    /**
     * Returns the message {@code RESTEASY004555: Failed to buffer aborted response}.
     *
     * @return the formatted message
     */
    @Override
    public final String failedToBufferAbortedResponse() {
        final String result = String.format(failedToBufferAbortedResponse$str());
        return result;

    }

    protected String failedToBufferAbortedResponse$str() {
        return failedToBufferAbortedResponse;
    }

    /**
     * Returns the message {@code RESTEASY004560: Failed to buffer aborted response. Could not find writer for content-type {0} type: {1}}.
     *
     * @return the formatted message
     */
    @Override
    public final String failedToBufferAbortedResponseNoWriter(final MediaType arg0, final String arg1) {
        // MessageFormat turns a non-numeric, non-date argument into text with toString(), so {0}
        // shows the MediaType's own string form.
        final String result = MessageFormat.format(failedToBufferAbortedResponseNoWriter$str(), arg0, arg1);
        return result;
    }

    protected String failedToBufferAbortedResponseNoWriter$str() {
        return failedToBufferAbortedResponseNoWriter;
    }

    /**
     * Returns the message {@code RESTEASY004565: A GET request cannot have a body.}.
     *
     * @return the formatted message
     */
    @Override
    public final String getRequestCannotHaveBody() {
        final String result = String.format(getRequestCannotHaveBody$str());
        return result;

    }

    protected String getRequestCannotHaveBody$str() {
        return getRequestCannotHaveBody;
    }

    /**
     * Returns the message {@code RESTEASY004570: Hostname verification failure}.
     *
     * @return the formatted message
     */
    @Override
    public final String hostnameVerificationFailure() {
        final String result = String.format(hostnameVerificationFailure$str());
        return result;

    }

    protected String hostnameVerificationFailure$str() {
        return hostnameVerificationFailure;
    }

    /**
     * Returns the message {@code RESTEASY004575: Input stream was empty, there is no entity}.
     *
     * @return the formatted message
     */
    @Override
    public final String inputStreamWasEmpty() {
        final String result = String.format(inputStreamWasEmpty$str());
        return result;

    }

    protected String inputStreamWasEmpty$str() {
        return inputStreamWasEmpty;
    }

    /**
     * Returns the message {@code RESTEASY004580: link was null}.
     *
     * @return the formatted message
     */
    @Override
    public final String linkWasNull() {
        final String result = String.format(linkWasNull$str());
        return result;

    }

    protected String linkWasNull$str() {
        return linkWasNull;
    }

    /**
     * Returns the message {@code RESTEASY004585: method was null}.
     *
     * @return the formatted message
     */
    @Override
    public final String methodWasNull() {
        final String result = String.format(methodWasNull$str());
        return result;

    }

    protected String methodWasNull$str() {
        return methodWasNull;
    }

    /**
     * Returns the message {@code RESTEASY004590: You must define a @Consumes type on your client method or interface, or supply a default}.
     *
     * @return the formatted message
     */
    @Override
    public final String mustDefineConsumesType() {
        final String result = String.format(mustDefineConsumesType$str());
        return result;

    }

    protected String mustDefineConsumesType$str() {
        return mustDefineConsumesType;
    }

    /**
     * Returns the message {@code RESTEASY004595: You must set either LinkHeaderParam.rel() or LinkHeaderParam.title() for on {0}.{1}}.
     *
     * @return the formatted message
     */
    @Override
    public final String mustSetLinkHeaderParam(final String arg0, final String arg1) {
        // This template uses the same {0}.{1} layout as canOnlySetOneLinkHeaderParam and is
        // formatted the same way.
        final String result = MessageFormat.format(mustSetLinkHeaderParam$str(), arg0, arg1);
        return result;
    }

    protected String mustSetLinkHeaderParam$str() {
        return mustSetLinkHeaderParam;
    }

    /**
     * Returns the message {@code RESTEASY004600: You must use at least one, but no more than one http method annotation on: %s}.
     *
     * @return the formatted message
     */
    @Override
    public final String mustUseExactlyOneHttpMethod(final String arg0) {
        // There is only one %s. If a caller passes more arguments than that, String.format ignores
        // the extra ones, but this method accepts only arg0.
        final String result = String.format(mustUseExactlyOneHttpMethod$str(), arg0);
        return result;

    }

    protected String mustUseExactlyOneHttpMethod$str() {
        return mustUseExactlyOneHttpMethod;
    }

    /**
     * Returns the message {@code RESTEASY004605: name was null}.
     *
     * @return the formatted message
     */
    @Override
    public final String nameWasNull() {
        final String result = String.format(nameWasNull$str());
        return result;

    }

    protected String nameWasNull$str() {
        return nameWasNull;
    }

    /**
     * Returns the message {@code RESTEASY004610: No type information to extract entity with.  You use other getEntity() methods}.
     *
     * @return the formatted message
     */
    @Override
    public final String noTypeInformation() {
        // The template contains no % sign, so String.format returns the text unchanged.
        final String result = String.format(noTypeInformation$str());
        return result;

    }

    protected String noTypeInformation$str() {
        return noTypeInformation;
    }

    /**
     * Returns the message {@code RESTEASY004615: parameters was null}.
     *
     * @return the formatted message
     */
    @Override
    public final String parametersWasNull() {
        final String result = String.format(parametersWasNull$str());
        return result;

    }

    protected String parametersWasNull$str() {
        return parametersWasNull;
    }

    /**
     * Returns the message {@code RESTEASY004620: path was null}.
     *
     * @return the formatted message
     */
    @Override
    public final String pathWasNull() {
        final String result = String.format(pathWasNull$str());
        return result;

    }

    protected String pathWasNull$str() {
        return pathWasNull;
    }

    /**
     * Returns the message {@code RESTEASY004625: proxyInterface was null}.
     *
     * @return the formatted message
     */
    @Override
    public final String proxyInterfaceWasNull() {
        final String result = String.format(proxyInterfaceWasNull$str());
        return result;

    }

    protected String proxyInterfaceWasNull$str() {
        return proxyInterfaceWasNull;
    }

    /**
     * Returns the message {@code RESTEASY004630: resource was null}.
     *
     * @return the formatted message
     */
    @Override
    public final String resourceWasNull() {
        final String result = String.format(resourceWasNull$str());
        return result;

    }

    protected String resourceWasNull$str() {
        return resourceWasNull;
    }

    /**
     * Returns the message {@code RESTEASY004635: Resteasy Client Proxy for : %s}.
     *
     * @return the formatted message
     */
    @Override
    public final String resteasyClientProxyFor(final String arg0) {
        final String result = String.format(resteasyClientProxyFor$str(), arg0);
        return result;

    }

    protected String resteasyClientProxyFor$str() {
        return resteasyClientProxyFor;
    }

    /**
     * Returns the message {@code RESTEASY004640: Stream is closed}.
     *
     * @return the formatted message
     */
    @Override
    public final String streamIsClosed() {
        final String result = String.format(streamIsClosed$str());
        return result;

    }

    protected String streamIsClosed$str() {
        return streamIsClosed;
    }

    /**
     * Returns the message {@code RESTEASY004645: templateValues entry was null}.
     *
     * @return the formatted message
     */
    @Override
    public final String templateValuesEntryWasNull() {
        final String result = String.format(templateValuesEntryWasNull$str());
        return result;

    }

    protected String templateValuesEntryWasNull$str() {
        return templateValuesEntryWasNull;
    }

    /**
     * Returns the message {@code RESTEASY004650: templateValues was null}.
     *
     * @return the formatted message
     */
    @Override
    public final String templateValuesWasNull() {
        final String result = String.format(templateValuesWasNull$str());
        return result;

    }

    protected String templateValuesWasNull$str() {
        return templateValuesWasNull;
    }

    /**
     * Returns the message {@code RESTEASY004655: Unable to invoke request}.
     *
     * @return the formatted message
     */
    @Override
    public final String unableToInvokeRequest() {
        final String result = String.format(unableToInvokeRequest$str());
        return result;

    }

    protected String unableToInvokeRequest$str() {
        return unableToInvokeRequest;
    }

    /**
     * Returns the message {@code RESTEASY004660: uriBuilder was null}.
     *
     * @return the formatted message
     */
    @Override
    public final String uriBuilderWasNull() {
        final String result = String.format(uriBuilderWasNull$str());
        return result;

    }

    protected String uriBuilderWasNull$str() {
        return uriBuilderWasNull;
    }

    /**
     * Returns the message {@code RESTEASY004665: uri was null}.
     *
     * @return the formatted message
     */
    @Override
    public final String uriWasNull() {
        final String result = String.format(uriWasNull$str());
        return result;

    }

    protected String uriWasNull$str() {
        return uriWasNull;
    }

    /**
     * Returns the message {@code RESTEASY004670: value was null}.
     *
     * @return the formatted message
     */
    @Override
    public final String valueWasNull() {
        final String result = String.format(valueWasNull$str());
        return result;

    }

    protected String valueWasNull$str() {
        return valueWasNull;
    }

    /**
     * Returns the message {@code RESTEASY004675: This verification path not implemented}.
     *
     * @return the formatted message
     */
    @Override
    public final String verificationPathNotImplemented() {
        final String result = String.format(verificationPathNotImplemented$str());
        return result;

    }

    protected String verificationPathNotImplemented$str() {
        return verificationPathNotImplemented;
    }

    /**
     * Serialization hook. Returning INSTANCE replaces each freshly deserialized copy with the
     * shared singleton.
     */
    protected Object readResolve() {
        return INSTANCE;
    }
}
