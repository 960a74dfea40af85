/*
 * Builds a configured CertificateFilter from configuration entities: it resolves which chain
 * positions the filter applies to, looks up a localized description, and attaches one sub-filter
 * per criterion that the condition contains. createCertificateFilter drives the process and calls
 * the other create and retrieve methods in turn. Each sub-filter factory returns null when its
 * element is absent from the condition. Message lookup first chooses a bundle by the JVM's
 * user.language, then finds a message by key, and falls back to the key itself. The only shared
 * state is the singleton instance and a static, read-only table of predefined targets.
 */
package com.tordafen.lpcertfilter.config;

import com.tordafen.exceptions.ValidationUtils;
import com.tordafen.lpcertfilter.config.entities.CertFilterConditionType;
import com.tordafen.lpcertfilter.config.entities.ComparatorType;
import com.tordafen.lpcertfilter.config.entities.CriticityType;
import com.tordafen.lpcertfilter.config.entities.CustomTargetType;
import com.tordafen.lpcertfilter.config.entities.CustomTargetsType;
import com.tordafen.lpcertfilter.config.entities.DigestType;
import com.tordafen.lpcertfilter.config.entities.ExtendedKeyUsagesListType;
import com.tordafen.lpcertfilter.config.entities.ExtensionType;
import com.tordafen.lpcertfilter.config.entities.ExtensionsListType;
import com.tordafen.lpcertfilter.config.entities.ItemPresenceType;
import com.tordafen.lpcertfilter.config.entities.KeyUsagesType;
import com.tordafen.lpcertfilter.config.entities.LimitDateType;
import com.tordafen.lpcertfilter.config.entities.MessageType;
import com.tordafen.lpcertfilter.config.entities.MessagesBundlesType;
import com.tordafen.lpcertfilter.config.entities.MessagesType;
import com.tordafen.lpcertfilter.config.entities.OIDPresenceType;
import com.tordafen.lpcertfilter.config.entities.ParameterType;
import com.tordafen.lpcertfilter.config.entities.PresenceType;
import com.tordafen.lpcertfilter.config.entities.SignatureAlgorithmsType;
import com.tordafen.lpcertfilter.config.entities.TargetType;
import com.tordafen.lpcertfilter.engine.CertificateFilter;
import com.tordafen.lpcertfilter.engine.IndicesGenerationParameters;
import com.tordafen.lpcertfilter.engine.IndicesGenerator;
import com.tordafen.lpcertfilter.results.FilterConfigurationException;
import com.tordafen.lpcertfilter.subfilters.ComparisonOperation;
import com.tordafen.lpcertfilter.subfilters.Criticity;
import com.tordafen.lpcertfilter.subfilters.DigestSubFilter;
import com.tordafen.lpcertfilter.subfilters.ExtendedKeyUsageSubFilter;
import com.tordafen.lpcertfilter.subfilters.ExtensionRequirement;
import com.tordafen.lpcertfilter.subfilters.ExtensionsSubFilter;
import com.tordafen.lpcertfilter.subfilters.IssuerDNSubFilter;
import com.tordafen.lpcertfilter.subfilters.KeyUsage;
import com.tordafen.lpcertfilter.subfilters.KeyUsageSubFilter;
import com.tordafen.lpcertfilter.subfilters.NotAfterSubFilter;
import com.tordafen.lpcertfilter.subfilters.NotBeforeSubFilter;
import com.tordafen.lpcertfilter.subfilters.Presence;
import com.tordafen.lpcertfilter.subfilters.PublicKeyAlgorithmSubFilter;
import com.tordafen.lpcertfilter.subfilters.PublicKeySizeSubFilter;
import com.tordafen.lpcertfilter.subfilters.SerialNumberSubFilter;
import com.tordafen.lpcertfilter.subfilters.SignatureAlgorithmSubFilter;
import com.tordafen.lpcertfilter.subfilters.SubjectDNSubFilter;

import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Stateless apart from its static fields, so the single instance can be reused for every
 * condition; callers obtain it through getInstance because the constructor is private.
 */
public final class CertificateFilterFactory
{
  /**
   * Created eagerly when the class loads; getInstance always returns this object.
   */
  private static CertificateFilterFactory   instance = new CertificateFilterFactory();
  /**
   * Maps each predefined TargetType to fixed index parameters; a TargetType with no entry here
   * leads createIndicesGenerationParameters to search the custom targets instead.
   */
  private static final Map<TargetType, IndicesGenerationParameters>
                                            targets  = new EnumMap<>(TargetType.class);

  /**
   * Fills the target table once at class initialization, so it is complete before any factory
   * method can run.
   */
  static
  {
    targets.put(TargetType.RootCA, IndicesGenerator.ROOT_CA);
    targets.put(TargetType.AllIntermediateCA, IndicesGenerator.ALL_INTERMEDIATE_CA);
    targets.put(TargetType.AllCA, IndicesGenerator.ALL_CA);
    targets.put(TargetType.DirectIssuer, IndicesGenerator.DIRECT_ISSUER);
    targets.put(TargetType.EndCertificate, IndicesGenerator.END_CERTIFICATE);
    targets.put(TargetType.CompleteChain, IndicesGenerator.COMPLETE_CHAIN);
  }

  //==============================================================================================
  private CertificateFilterFactory() { ; }
  //----------------------------------------------------------------------------------------------
  public static CertificateFilterFactory getInstance() { return instance; }
  /**
   * Creates a certificate filter.
   * @param condition The condition for a certificate filter.
   * @param customTargets the list of custom targets.
   * @param messagesBundles An object holding information on messages in several languages.
   * @return The created filter.
   * @throws FilterConfigurationException in case of wrong filter configuration.
   */
  public CertificateFilter createCertificateFilter( CertFilterConditionType condition,
                                                    CustomTargetsType customTargets,
                                                    MessagesBundlesType messagesBundles )
  throws FilterConfigurationException
  {
    // The index parameters are resolved first because the CertificateFilter constructor needs them
    // together with the condition id.
    IndicesGenerationParameters
    parameters = createIndicesGenerationParameters(condition, customTargets);
    CertificateFilter filter = new CertificateFilter(condition.getId(), parameters);
    // A null description gives an empty string directly; otherwise the description is treated as a
    // message key, and retrieveDescription also turns an empty key into an empty string.
    filter.setDescription( condition.getDescription() == null? "" :
                           retrieveDescription(condition.getDescription(), messagesBundles) );
    filter.setValidateAll(condition.isValidateAll());
    // Each create method returns null when its element is missing from the condition.
    // createDigestSubFilter is the only one declared to throw FilterConfigurationException, and
    // that exception propagates out of this method before the later sub-filters are added.
    filter.putOnce(createExtendedKeyUsageSubFilter(condition));
    filter.putOnce(createExtensionsSubFilter(condition));
    filter.putOnce(createIssuerDNSubFilter(condition));
    filter.putOnce(createKeyUsageSubFilter(condition));
    filter.putOnce(createNotAfterSubFilter(condition));
    filter.putOnce(createNotBeforeSubFilter(condition));
    filter.putOnce(createDigestSubFilter(condition));
    filter.putOnce(createPublicKeyAlgorithmSubFilter(condition));
    filter.putOnce(createPublicKeySizeSubFilter(condition));
    filter.putOnce(createSerialNumberSubFilter(condition));
    filter.putOnce(createSignatureAlgorithmSubFilter(condition));
    filter.putOnce(createSubjectDNSubFilter(condition));
    return filter;
  }
  //----------------------------------------------------------------------------------------------
  public IndicesGenerationParameters createIndicesGenerationParameters( CertFilterConditionType
                                                                        condition,
                                                                        CustomTargetsType
                                                                        customTargets )
  {
    IndicesGenerationParameters parameters;
    // EnumMap.get returns null both for a null key and for a type without an entry, so both cases
    // take the custom-target path below.
    parameters = targets.get(condition.getApplyOn());
    if(parameters == null)
    {
      // Linear search for the first custom target whose id equals the condition's customTarget
      // value; the loop condition stops as soon as a match is found, so later duplicates are
      // ignored.
      List<CustomTargetType> customTargetList = customTargets.getCustomTarget();
      CustomTargetType target = null;
      for(int index = 0; (target == null) && (index < customTargetList.size()); index++)
      {
        if(customTargetList.get(index).getId().equals(condition.getCustomTarget()))
          target = customTargetList.get(index);
      }

      // When no custom target matches, the filter silently applies to the end certificate.
      // Example: customTarget "x" with custom ids "a" and "x" selects the second entry and builds
      // parameters from its start index, end index and reverse flag; with ids "a" and "b",
      // END_CERTIFICATE is used.
      if(target == null)
        parameters = IndicesGenerator.END_CERTIFICATE;
      else parameters = new IndicesGenerationParameters( target.getStartIndex(),
                                                         target.getEndIndex(),
                                                         target.isReverseEndIndex() );
    }
    return parameters;
  }
  //----------------------------------------------------------------------------------------------
  public String retrieveDescription(String description, MessagesBundlesType messagesBundles)
  {
    // Null and empty descriptions both yield an empty string, so no message lookup is done for
    // them.
    return ValidationUtils.isStringNullOrEmpty(description)?
           "" : findMessageById(description, messagesBundles);
  }
  //----------------------------------------------------------------------------------------------
  public String findMessageById(String id, MessagesBundlesType messagesBundles)
  {
    // Two steps: choose the bundle for the current language, then look up the key in it; the
    // result is never null as long as the key and the stored message values are not null.
    MessagesType messages = retrieveMessagesBundle(messagesBundles);
    return retrieveMessageInBundle(id, messages);
  }
  //----------------------------------------------------------------------------------------------
  public MessagesType retrieveMessagesBundle(MessagesBundlesType messagesBundles)
  {
    // The default value "" is used when the property is unset, and in that case the empty-language
    // bundle itself matches directly as the selected bundle.
    String language = System.getProperty("user.language", "");
    List<MessagesType> messageTypeList = messagesBundles.getMessages();
    int index = 0;
    MessagesType messages = null;
    MessagesType defaultMessages = null;
    // Scans until the first bundle whose language equals the JVM language, and remembers along the
    // way the last empty-language bundle seen before that point. Example: with language "de" and
    // bundles "", "en", "fr", no bundle matches and the "" bundle becomes the result.
    while( (index < messageTypeList.size()) &&
           (messages == null) )
    {
      MessagesType messagesType = messageTypeList.get(index);
      if(messagesType.getLanguage().isEmpty())
        defaultMessages = messagesType;
      if(language.equals(messagesType.getLanguage()))
        messages = messagesType;
      index++;
    }
    // Fallback order: exact language match, then the empty-language bundle, then a newly created
    // MessagesType.
    if(messages == null)
    {
      if(defaultMessages == null)
        messages = new MessagesType();
      else messages = defaultMessages;
    }
    return messages;
  }
  //----------------------------------------------------------------------------------------------
  public String retrieveMessageInBundle(String key, MessagesType messages)
  {
    // A linear scan keyed by equals; the result starts as "" so that the not-found case can be
    // detected below.
    List<MessageType> messageList = messages.getMessage();
    String message = "";
    boolean found = false;
    int index = 0;
    // Only the first message with the given key is considered.
    while( (index < messageList.size()) &&
           (!found) )
    {
      MessageType messageType = messageList.get(index);
      if(messageType.getKey().equals(key))
      {
        message = messageType.getValue();
        found = true;
      }
      index++;
    }
    // A key that is not found and a key whose stored value is empty are treated alike. Example:
    // looking up "desc.1" when it is missing returns "desc.1".
    if(message.isEmpty())
      message = key; // We replace the message with its key.
    return message;
  }
  //----------------------------------------------------------------------------------------------
  public Properties createProperties(List<ParameterType> parameters)
  {
    // Properties is a Hashtable, so a later parameter with the same key overwrites an earlier one,
    // and a null key or value throws NullPointerException.
    Properties properties = new Properties();
    for(int index = 0; index < parameters.size(); index++)
    {
      ParameterType parameter = parameters.get(index);
      properties.put(parameter.getKey(), parameter.getValue());
    }
    return properties;
  }
  //----------------------------------------------------------------------------------------------
  public ExtendedKeyUsageSubFilter createExtendedKeyUsageSubFilter(CertFilterConditionType condition)
  {
    // Null means the condition has no extended-key-usage criterion.
    ExtendedKeyUsageSubFilter subFilter = null;
    if(condition.getExtendedKeyUsages() != null)
    {
      subFilter = new ExtendedKeyUsageSubFilter();
      ExtendedKeyUsagesListType extendedKeyUsagesListType = condition.getExtendedKeyUsages();
      // The list-level presence governs the extension as a whole, and each listed OID then gets
      // its own presence requirement. Any unset presence maps to PRESENT_OR_ABSENT.
      subFilter.setGlobalPresence(retrievePresence(extendedKeyUsagesListType.getExtendedKeyUsagesPresence()));
      List<OIDPresenceType> extendedKeyUsageList = extendedKeyUsagesListType.getExtendedKeyUsage();
      for(int index = 0; index < extendedKeyUsageList.size(); index++)
      {
        OIDPresenceType oidPresenceType = extendedKeyUsageList.get(index);
        subFilter.putExtendedKeyUsagePresence(oidPresenceType.getOID(), retrievePresence(oidPresenceType.getPresence()));
      }
    }
    return subFilter;
  }
  //----------------------------------------------------------------------------------------------
  public ExtensionsSubFilter createExtensionsSubFilter(CertFilterConditionType condition)
  {
    // Null means the condition has no extensions criterion.
    ExtensionsSubFilter subFilter = null;
    if(condition.getExtensions() != null)
    {
      subFilter = new ExtensionsSubFilter();
      ExtensionsListType extensionsList = condition.getExtensions();
      // Global presence rules are set separately for critical and for non-critical extensions
      // before the per-OID requirements are added.
      subFilter.setGlobalCriticalExtensionsPresence(retrievePresence(extensionsList.getCriticalExtensionsPresence()));
      subFilter.setGlobalNonCriticalExtensionsPresence(retrievePresence(extensionsList.getNonCriticalExtensionsPresence()));
      List<ExtensionType> extensionList = extensionsList.getExtension();
      for(int index = 0; index < extensionList.size(); index++)
      {
        ExtensionType extensionType = extensionList.get(index);
        // Each requirement is keyed by the extension's OID and built from that element's own
        // presence, criticity and value.
        subFilter.putExtensionRequirement(extensionType.getOID(), createExtensionRequirement(extensionType));
      }
    }
    return subFilter;
  }
  //----------------------------------------------------------------------------------------------
  public ExtensionRequirement createExtensionRequirement(ExtensionType extensionType)
  {
    // Unset presence and criticity become the permissive values PRESENT_OR_ABSENT and
    // CriticalOrNonCritical, and the expected value is passed through unchanged.
    ExtensionRequirement requirement = new ExtensionRequirement();
    requirement.setPresence(retrievePresence(extensionType.getPresence()));
    requirement.setCriticity(retrieveCriticity(extensionType.getCriticity()));
    requirement.setValue(extensionType.getValue());
    return requirement;
  }
  //----------------------------------------------------------------------------------------------
  public IssuerDNSubFilter createIssuerDNSubFilter(CertFilterConditionType condition)
  {
    // The DN string from the configuration is passed straight to the sub-filter; with no DN, no
    // sub-filter is created.
    return condition.getIssuerDN() != null? new IssuerDNSubFilter(condition.getIssuerDN()) : null;
  }
  //----------------------------------------------------------------------------------------------
  public KeyUsageSubFilter createKeyUsageSubFilter(CertFilterConditionType condition)
  {
    // Null means the condition has no key-usage criterion.
    KeyUsageSubFilter subFilter = null;
    if(condition.getKeyUsages() != null)
    {
      subFilter = new KeyUsageSubFilter();
      KeyUsagesType keyUsagesType = condition.getKeyUsages();
      // All nine key usages are always registered, so a usage left out of the configuration is
      // stored explicitly as PRESENT_OR_ABSENT rather than being omitted.
      subFilter.putKeyUsagePresence(KeyUsage.DigitalSignature, retrievePresence(keyUsagesType.getDigitalSignature()));
      subFilter.putKeyUsagePresence(KeyUsage.NonRepudiation, retrievePresence(keyUsagesType.getNonRepudiation()));
      subFilter.putKeyUsagePresence(KeyUsage.KeyEncipherment, retrievePresence(keyUsagesType.getKeyEncipherment()));
      subFilter.putKeyUsagePresence(KeyUsage.DataEncipherment, retrievePresence(keyUsagesType.getDataEncipherment()));
      subFilter.putKeyUsagePresence(KeyUsage.KeyAgreement, retrievePresence(keyUsagesType.getKeyAgreement()));
      subFilter.putKeyUsagePresence(KeyUsage.KeyCertSign, retrievePresence(keyUsagesType.getKeyCertSign()));
      subFilter.putKeyUsagePresence(KeyUsage.CrlSign, retrievePresence(keyUsagesType.getCRLSign()));
      subFilter.putKeyUsagePresence(KeyUsage.EncipherOnly, retrievePresence(keyUsagesType.getEncipherOnly()));
      subFilter.putKeyUsagePresence(KeyUsage.DecipherOnly, retrievePresence(keyUsagesType.getDecipherOnly()));
    }
    return subFilter;
  }
  //----------------------------------------------------------------------------------------------
  public NotAfterSubFilter createNotAfterSubFilter(CertFilterConditionType condition)
  {
    LimitDateType notAfterLimitDateType = condition.getNotAfter();
    NotAfterSubFilter notAfterSubFilter = null;
    if(notAfterLimitDateType != null)
    {
      // A "now" element takes priority over a specified date: the limit becomes the time of filter
      // creation, and the sub-filter is marked with setUpdate(true), which the fixed-date case
      // does not get.
      if(notAfterLimitDateType.getNow() != null)
      {
        notAfterSubFilter = new NotAfterSubFilter(new Date());
        notAfterSubFilter.setUpdate(true);
      }
      else  notAfterSubFilter = new NotAfterSubFilter(notAfterLimitDateType.getSpecifiedDate());
    }
    return notAfterSubFilter;
  }
  //----------------------------------------------------------------------------------------------
  public NotBeforeSubFilter createNotBeforeSubFilter(CertFilterConditionType condition)
  {
    // Follows the same rules as createNotAfterSubFilter, applied to the notBefore limit.
    LimitDateType limitDateType = condition.getNotBefore();
    NotBeforeSubFilter subFilter = null;
    if(limitDateType != null)
    {
      // Now takes precedence over a specified date here as well, with setUpdate(true) set only in
      // this branch.
      if(limitDateType.getNow() != null)
      {
        subFilter = new NotBeforeSubFilter(new Date());
        subFilter.setUpdate(true);
      }
      else  subFilter = new NotBeforeSubFilter(limitDateType.getSpecifiedDate());
    }
    return subFilter;
  }
  //----------------------------------------------------------------------------------------------
  public PublicKeyAlgorithmSubFilter createPublicKeyAlgorithmSubFilter(CertFilterConditionType condition)
  {
    // The configured algorithm value is passed through as-is; with no value, no sub-filter is
    // created.
    return condition.getPublicKeyAlgorithm() != null?
           new PublicKeyAlgorithmSubFilter(condition.getPublicKeyAlgorithm()) : null;
  }
  //----------------------------------------------------------------------------------------------
  public PublicKeySizeSubFilter createPublicKeySizeSubFilter(CertFilterConditionType condition)
  {
    // Pairs the configured size with its comparator. Example: a value of 2048 with
    // GREATER_THAN_OR_EQUAL builds a sub-filter comparing against 2048 using GreaterThanOrEqual; a
    // missing comparator makes it Equal.
    return condition.getPublicKeySize() != null?
           new PublicKeySizeSubFilter( condition.getPublicKeySize().getValue(),
                                       retrieveComparisonOperation(condition.getPublicKeySize().getComparator()) )
           : null;
  }
  //----------------------------------------------------------------------------------------------
  public ComparisonOperation retrieveComparisonOperation(ComparatorType comparatorType)
  {
    ComparisonOperation operation;
    // A null comparator and any unlisted constant both fall back to Equal, so this method never
    // returns null.
    if(comparatorType == null)
      operation = ComparisonOperation.Equal;
    else
    {
      switch(comparatorType)
      {
        case EQUAL  :
          operation = ComparisonOperation.Equal;
          break;
        case NOT_EQUAL  :
          operation = ComparisonOperation.NotEqual;
          break;
        case LESS_THAN  :
          operation = ComparisonOperation.LessThan;
          break;
        case LESS_THAN_OR_EQUAL  :
          operation = ComparisonOperation.LessThanOrEqual;
          break;
        case GREATER_THAN  :
          operation = ComparisonOperation.GreaterThan;
          break;
        case GREATER_THAN_OR_EQUAL  :
          operation = ComparisonOperation.GreaterThanOrEqual;
          break;
        default  :
          operation = ComparisonOperation.Equal;
          break;
      }
    }
    return operation;
  }
  //----------------------------------------------------------------------------------------------
  public SerialNumberSubFilter createSerialNumberSubFilter(CertFilterConditionType condition)
  {
    // The serial number from the configuration is handed over unchanged; with none, no sub-filter
    // is created.
    return condition.getSerialNumber() != null?
           new SerialNumberSubFilter(condition.getSerialNumber()) : null;
  }
  //----------------------------------------------------------------------------------------------
  public SignatureAlgorithmSubFilter createSignatureAlgorithmSubFilter(CertFilterConditionType condition)
  {
    SignatureAlgorithmSubFilter subFilter = null;
    if(condition.getSignatureAlgorithms() != null)
    {
      subFilter = new SignatureAlgorithmSubFilter();
      SignatureAlgorithmsType signatureAlgorithmsType = condition.getSignatureAlgorithms();
      // The rejected and required OID lists are appended to the sub-filter's own collections,
      // which start empty because the sub-filter is newly constructed.
      subFilter.getRejectedOIDs().addAll(signatureAlgorithmsType.getRejectedAlgorithms().getOID());
      subFilter.getRequiredOIDs().addAll(signatureAlgorithmsType.getRequiredAlgorithms().getOID());
    }
    return subFilter;
  }
  //----------------------------------------------------------------------------------------------
  public SubjectDNSubFilter createSubjectDNSubFilter(CertFilterConditionType condition)
  {
    return condition.getSubjectDN() != null? new SubjectDNSubFilter(condition.getSubjectDN()) : null;
  }
  //----------------------------------------------------------------------------------------------
  public DigestSubFilter createDigestSubFilter(CertFilterConditionType condition)
  throws FilterConfigurationException
  {
    // Null means the condition has no digest criterion.
    DigestSubFilter subFilter = null;
    if(condition.getDigest() != null)
    {
      DigestType digestType = condition.getDigest();
      // The constructor is the step declared to throw FilterConfigurationException, and the
      // exception reaches createCertificateFilter unchanged.
      subFilter = new DigestSubFilter(digestType.getDigestAlgName(), digestType.getDigestValue());
    }
    return subFilter;
  }
  //----------------------------------------------------------------------------------------------
  public Presence retrievePresence(ItemPresenceType itemPresenceType)
  {
    // Unwraps the element and delegates to the PresenceType overload; a missing element is treated
    // the same as a missing value.
    return itemPresenceType == null? Presence.PRESENT_OR_ABSENT : retrievePresence(itemPresenceType.getPresence());
  }
  //----------------------------------------------------------------------------------------------
  public Presence retrievePresence(PresenceType presenceType)
  {
    Presence presence;
    // Absent configuration means no constraint, so PRESENT_OR_ABSENT is the neutral value returned
    // here.
    if(presenceType == null)
      presence = Presence.PRESENT_OR_ABSENT;
    else
    {
      switch(presenceType)
      {
        case ABSENT:
          presence = Presence.ABSENT;
          break;

        case PRESENT:
          presence = Presence.PRESENT;
          break;

        // Covers any remaining PresenceType constant, so this method never returns null.
        default:
          presence = Presence.PRESENT_OR_ABSENT;
          break;
      }
    }
    return presence;
  }
  //----------------------------------------------------------------------------------------------
  public Criticity retrieveCriticity(CriticityType criticityType)
  {
    Criticity criticity;
    // Like retrievePresence, a missing value or an unlisted constant maps to the permissive
    // CriticalOrNonCritical, so the result is never null.
    if(criticityType == null)
      criticity = Criticity.CriticalOrNonCritical;
    else
    {
      switch(criticityType)
      {
        case Critical:
          criticity = Criticity.Critical;
          break;

        case NonCritical:
          criticity = Criticity.NonCritical;
          break;

        default:
          criticity = Criticity.CriticalOrNonCritical;
          break;
      }
    }
    return criticity;
  }

}
