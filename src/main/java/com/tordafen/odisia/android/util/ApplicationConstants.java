/*
 * Holds the app's shared constants as implicit public static final fields of an interface, so
 * classes pick them up by static import. They cover the log tag and user-agent text, splash screen
 * values, date patterns, intent and preference keys, and relative REST paths. Certificate
 * attribute identifiers, HTTP header names, server error codes, permission request codes and the
 * app's URL scheme prefix are kept here as well.
 */
package com.tordafen.odisia.android.util;

public interface ApplicationConstants {

    String TAG_ODISIA = "Odisia";

    /**
     * SignerCertificate logs this as the User-Agent header value.
     */
    String TAG_ODISIA_AND_VERSION = "Odisia Mobile Android 1.3.5";

    String SPLASH_SCREEN_MESSAGE = "Odisia Android version 1.3.5\n Copyright \u00a9 2023 Acme";

    int SPLASH_SCREEN_TIME_OUT = 1000;

    /**
     * SimpleDateFormat patterns: a two-digit year here and a 24-hour clock in TIME_FORMAT.
     */
    String DATE_FORMAT = "dd/MM/yy";

    String TIME_FORMAT = "HH:mm";

    /**
     * 'T' and 'Z' are quoted, so SimpleDateFormat prints them as literal letters. The pattern does
     * no UTC conversion itself, so whether the trailing Z is true depends on the formatter's time
     * zone.
     */
    String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    String TAG_APPLICATION_JSON = "application/json";

    String TAG_BROKER_URL = "brokerUrl";

    String TAG_INSTANCE_ID = "instanceId";

    String TAG_READER_TYPE = "readerType";

    String TAG_BACK_ACTIVITY = "backActivity";

    String TAG_USER_MESSAGE = "userMessage";

    String TAG_TRANSACTION_IDS = "transactionIds";

    String TAG_COMMON_NAME = "CN";

    String TAG_CERTIFICATE_CHAIN = "certificateChain";

    String TAG_CERTIFICATE = "certificate";

    String TAG_REFERRER = "referrer";

    String TAG_LAUNCHER_REQUEST = "launcherRequest";

    String TAG_IS_OPENED_FROM_SCHEME = "isOpenedFromScheme";

    String TAG_IS_QR_CODE_SCANNER_NEW_TASK_ROOT = "isQRCodeScannerNewTaskRoot";

    String TAG_IS_SIGNATURE_SUCCESS = "isSignatureSuccess";

    String TAG_IS_SIGNATURE_CANCEL = "isSignatureCancel";

    String TAG_TRANSACTION = "transaction";

    String TAG_IS_INSTALLED_FROM_PLAY_STORE = "isInstalledFromPlayStore";

    String TAG_TRANSACTION_FILES = "transactionFiles";

    /**
     * Base paths end with a slash and suffixes start with one, so base plus id plus suffix joins
     * with single slashes: "api/evidences/" + "42" + "/signerCertificate" gives
     * "api/evidences/42/signerCertificate". None has a leading slash, so the host URL they follow
     * must end with one.
     */
    String BASE_URL = "api/v1/transactions/";

    String BASE_URL_TRANSACTION_GROUPS = "api/v1/transactionGroups/";

    String INPUT_FILES_URL = "/inputFiles";

    String TRANSACTIONS_URL = "/transactions";

    String LOCAL_SIGNATURES_URL = "/localSignatures";

    String RM_BASE_URL = "api/requests/";

    String EM_BASE_URL = "api/evidences/";

    String SIGNER_CERTIFICATE_URL_SUFFIX = "/signerCertificate";

    String REQUEST_INFO_URL_SUFFIX = "/instanceId";

    String REQUEST_LOCK_URL_SUFFIX = "/lock";

    String FINISH_REQUEST_URL_SUFFIX = "/finish";

    String DTBS_URL_SUFFIX = "/dtbs";

    String LOCAL_SIGNING_URL_SUFFIX = "/localSigning";

    String CLIENTS_BASE_URL = "api/clients/";

    String DOCUMENTS_URL_SUFFIX = "/documents";

    String[] OIDs = {"2.5.4.3", "2.5.4.46", "2.5.4.5", "2.5.4.42", "2.5.4.4", "2.5.4.11", "2" +
            ".5.4.10", "2.5.4.9", "2.5.4.7", "2.5.4.8", "2.5.4.6", "1.2.840.113549.1.9.1"};

    String PREFIX_OID = "oid_";

    String PROFILE_SIGNATURE_TYPE = "signatureType";

    String PROFILE_SIGNATURE_TYPE_APPROVAL = "approval";

    String PROFILE_SIGNATURE_TYPE_ATTACHMENT = "attachment";

    String TAG_EVIDENCE_ID = "evidenceId";

    String TAG_PARTS_JSON = "partsJson";

    String TAG_REQUEST_JSON = "requestJson";

    /**
     * Header names that SignerCertificate logs alongside each request.
     */
    String PARAM_USER_AGENT = "User-Agent";

    String PARAM_CONTENT_TYPE = "Content-Type";

    String PARAM_ACCEPT = "Accept";

    String PARAM_STATUS = "status";

    String PARAM_SIGNED_EVIDENCE = "signedEvidence";

    String PARAM_SIGNED_EVIDENCE_HMAC = "signedEvidenceHmac";

    /**
     * Error codes are compared with ErrorDto.getCode() using String.equals, so each value must
     * match the code text exactly, including case.
     */
    String ERROR_INVALID_JSON = "InvalidJson";

    String ERROR_REQUEST_NOT_FOUND = "RequestNotFound";

    String ERROR_CERTIFICATE_CHAIN_EMPTY = "CertificateChainEmpty";

    String ERROR_RGS_LEVEL_CHECK_FAILED = "RgsLevelCheckFailed";

    String ERROR_CERTIFICATE_CHAIN_INCOMPLETE = "CertificateChainIncomplete";

    String ERROR_SIGNER_CLAIM_NOT_CONSISTENT = "SignerClaimNotConsistent";

    String ERROR_CERTIFICATE_FILTER = "CertificateFilterError";

    String ERROR_REQUEST_ID_NOT_CONSISTENT = "RequestIdNotConsistent";

    String ERROR_REQUEST_HASH_NOT_CONSISTENT = "RequestHashNotConsistent";

    String ERROR_TRANSACTION_NOT_FOUND = "TransactionNotFound";

    String ERROR_CLIENT_NOT_FOUND = "ClientNotFound";

    String ERROR_TRANSACTION_STATUS_NOT_CREATED = "TransactionStatusNotCreated";

    String ERROR_TRANSACTION_STATUS_NOT_IN_PROGRESS = "TransactionStatusNotInProgress";

    String ERROR_MISSING_DTBS = "MissingDtbs";

    String ERROR_UNKNOWN_DTBS = "UnknownDtbs";

    String ERROR_INVALID_HMAC = "InvalidHmac";

    String ERROR_MISSING_SIGNER_TOKEN = "MissingSignerToken";

    String ERROR_MISSING_API_KEY_OR_SIGNER_TOKEN = "MissingApiKeyOrSignerToken";

    String ERROR_INVALID_TRANSACTION_STATUS = "InvalidTransactionStatus";

    String ERROR_INVALID_SIGNATURE = "InvalidSignature";

    String ERROR_SIGNATURE_NOT_FOUND = "SignatureNotFound";

    String ERROR_NO_CERTIFICATE = "NoCertificate";

    String ERROR_INVALID_CERTIFICATE = "InvalidCertificate";

    String ERROR_CERTIFICATE_PATH_NOT_VALIDATED = "CertificatePathNotValidated";

    String ERROR_CERTIFICATE_PATH_INCOMPLETE = "CertificatePathIncomplete";

    String ERROR_CERTIFICATE_REVOKED = "CertificateRevoked";

    String ERROR_CERTIFICATE_REVOCATION_UNDETERMINED = "CertificateRevocationUndetermined";

    String ERROR_INVALID_CERTIFICATE_LEVEL = "InvalidCertificateLevel";

    String ERROR_INVALID_EVIDENCE_STATE = "InvalidEvidenceState";

    String ERROR_FILE_ALREADY_SIGNED = "FileAlreadySigned";

    String ERROR_FILE_NOT_FOUND = "FileNotFound";

    String ERROR_DOCUMENT_NOT_FOUND = "DocumentNotFound";

    String ERROR_DOCUMENT_NOT_VALIDATED = "DocumentNotValidated";

    String ERROR_EVIDENCE_NOT_FOUND = "EvidenceNotFound";

    String ERROR_SIGN_METHOD_NOT_ALLOWED = "SignMethodNotAllowed";

    String ERROR_CERTIFICATE_COUNTRY_MISMATCH = "CertificateCountryMismatch";

    String ERROR_CERTIFICATE_FAMILY_NAME_MISMATCH = "CertificateFamilyNameMismatch";

    String ERROR_CERTIFICATE_GIVEN_NAME_MISMATCH = "CertificateGivenNameMismatch";

    String ERROR_CERTIFICATE_ORGANIZATION_MISMATCH = "CertificateOrganizationMismatch";

    String ERROR_CERTIFICATE_ORGANIZATION_TITLE_MISMATCH = "CertificateOrganizationTitleMismatch";

    String ERROR_SIGN_METHOD_CONNFLICT = "SignMethodConflict";

    String PARAM_SIGNATURE_VALUE = "signatureValue";

    String PARAM_SIGNATURE_VALUES = "signatureValues";

    String PARAM_FINISHED = "FINISHED";

    String PARAM_REFUSED = "REFUSED";

    String PARAM_SKIN = "skin";

    String DIGEST_VALUE_FILE_NAME = "hash.dat";

    String DIGEST_VALUE_MIME_TYPE = "application/octet-stream";

    String PARAM_PAGE_NUMBER = "pageNumber";

    String PARAM_SIGNATURE_PAGE_INSTANCE_ID = "signaturePageInstanceId";

    /**
     * Permission request codes must stay distinct from each other so that a permission result can
     * be matched to the request that made it.
     */
    int ACCESS_BLUETOOTH_SCAN_CODE = 1002;

    int ACCESS_COARSE_LOCATION_REQUEST_CODE = 1001;

    String PARAM_PERM_BLUETOOTH = "permission_bluetooth";

    int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 1003;

    /**
     * Scheme prefix for links, including the "://" separator.
     */
    String PROTOCOL_PREFIX = "odisia://";

}
