package com.tordafen.lpcertfilter.engine;

/**
 * Since the certificate chain can have any length and certificate filters might want to select a
 * range of certificates in a chain or to check from the top, the IndicesGenerator utility class
 * generates an int array representing the indices where the filters will be applied. Since the
 * indices are absolute, IndicesGenerator uses IndicesGenerationParameters to generate a relevant
 * int array.
 *
 */
public final class IndicesGenerator {
 
    /**
     * Any negative value is treated as LAST_INDEX, not only -1; see isLastIndex.
     */
    public static final int LAST_INDEX = -1;

    //////////////////////////////////////////////////////////////////////
    // Predefined settings                                              //
    //////////////////////////////////////////////////////////////////////
    
    /**
     * Note that the start and end indices will be set to the last index of the path.
     * All the subfilters will be applied to the root CA certificates. The root CA certificate should 
     * be signed by itself.
     * Note that there can be several root certificates in a certificate path if cross-signed CAs exist.
     */
    public static final IndicesGenerationParameters ROOT_CA = new IndicesGenerationParameters(LAST_INDEX, LAST_INDEX, false);

    /**
     * Note that the start index will be set at 1. Indeed, the first intermediate CA certificate is stored in position1.
     * All the subfilters will be applied to all the intermediate CA in the chain till the root CA (excluded).
     */
    public static final IndicesGenerationParameters ALL_INTERMEDIATE_CA = new IndicesGenerationParameters(1, 1, true);
    
    /**
    * Note that the start index will be set at 1. Indeed, the first intermediate CA certificate is stored in position1.
    * All the subfilters will be applied to all the CA in the chain till the root CA (included).
    */
    public static final IndicesGenerationParameters ALL_CA = new IndicesGenerationParameters(1, LAST_INDEX, false);
    
   /**
    * All the subfilters will be applied to the direct issuer.
    * In other words, to the certificate at index 1.
    */
    public static final IndicesGenerationParameters DIRECT_ISSUER = new IndicesGenerationParameters(1, 1, false);
    
    /**
    * All the subfilters will be applied to end certificate of the chain.
     * Default parameters of IndicesGenerationParameters.
    */
    public static final IndicesGenerationParameters END_CERTIFICATE = new IndicesGenerationParameters();
    
    /**
    * All the subfilters will be applied to all the certificates in the chain starting from the end certificate (included).
     * The root CA certificate should be signed by itself.
     * Note that there can be several root certificates in a certificate path if cross-signed CAs exist.
    */
    public static final IndicesGenerationParameters COMPLETE_CHAIN = new IndicesGenerationParameters(0, LAST_INDEX, false);
    
    /**
     * Utility classes shouldn't have a public or default constructor, ever.
     */
    private IndicesGenerator() {
    }

    //////////////////////////////////////////////////////////////////////
    // Utility                                                          //
    //////////////////////////////////////////////////////////////////////
    
    /**
     * Returns the array of indices from the parameters generationParameters and the pathLength length variable.
     * @param generationParameters 
     * @param pathLength 
     * @return  
     * @throws InvalidIndexParametersException 
     */
    public static int[] generateIndices(final IndicesGenerationParameters generationParameters, int pathLength) throws InvalidIndexParametersException {
        
        // Example: a path of length 4 with ALL_INTERMEDIATE_CA (1, 1, reverse). Start is 1, end is
        // 4 - 1 - 1 = 2, giving [1, 2]; the root at 3 is excluded.
        int start = computeStart(generationParameters.getStartIndex(), pathLength);
        int end = computeEnd(generationParameters.getEndIndex(), pathLength, generationParameters.isEndIndexReverse());
        
        // Checked after resolving LAST_INDEX and reverse, so only absolute positions are compared.
        checkRange(pathLength, start, end);
        
        // Build the array of indices:
        int[] result = new int[end - start + 1];
        for (int i=0; i < result.length; i++) {
            result[i] = start++;
        }
        
        return result;
    }
    
    ///////////////////////////////////////////////////////////////////////
//                                  TOOLS                                //
//***********************************************************************
    /**
     * Computes the start index for the array of indices to be generated.
     *
     * @param start
     * @param pathLength
     * @return the start index for the array of indices to be generated
     */
    private static int computeStart(final int start, final int pathLength) {
        int result;
        
        if(isLastIndex(start)) {
            // For example, a path length of 3 gives 2. A length of 0 gives -1, which checkLimits
            // then rejects.
            result = pathLength - 1;
        }
        else {
            result = start;
        }
        
        return result;
    }
    
    /**
     * Computes the end index for the array of indices to be generated.
     *
     * @param end
     * @param pathLength
     * @param reverse
     * @return the end index for the array of indices to be generated
     */
    private static int computeEnd(final int end, final int pathLength, final boolean reverse) {
        int result;
        
        // The last-index test comes before reverse, so a negative end always means the last
        // position, even when reversed.
        if(isLastIndex(end)) {
            result = pathLength - 1;
        }
        else if(reverse) {
            // Counts back from the top: end 0 is the last position, and end 1 is the one just
            // below it.
            result = pathLength - 1 - end;
        }
        else {
            result = end;
        }
        
        return result;
    }
    
    private static void checkRange(final int pathLength, final int start, final int end) throws InvalidIndexParametersException {
        checkLimits(pathLength, start);
        checkLimits(pathLength, end);
        
        // start == end is allowed and yields a single index.
        if(start > end) {
            throw new InvalidIndexParametersException("start > end");
        }
    }
    
    private static void checkLimits(final int pathLength, final int limit) throws InvalidIndexParametersException {
        // Valid positions are 0 to pathLength - 1, so an empty path always fails.
        if(limit < 0) {
            throw new InvalidIndexParametersException("limit < 0");
        }
        else if(limit >= pathLength) {
            // For example, DIRECT_ISSUER on a path holding only the end certificate fails here.
            throw new InvalidIndexParametersException("limit >= pathLength");
        }
    }
    
    /**
     * Checks if a value represents the last index (ie LAST_INDEX).
     * 
     * @param index
     * @return true if index value represents the last index, and false otherwise
     */
    private static boolean isLastIndex(final int index) {
        boolean result = false;
        
        // Uses <= so that any negative number counts as the last index.
        if(index <= LAST_INDEX) {
            result = true;
        }
        
        return result;
    }
}
