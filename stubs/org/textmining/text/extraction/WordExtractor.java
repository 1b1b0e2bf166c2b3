// Replacement for tm-extractors' WordExtractor (org.textmining; the served jar bundles old POI classes that
// clash with POI 3.17): hands on to poi-scratchpad's HWPF WordExtractor to read the text of a .doc document.
package org.textmining.text.extraction;

import java.io.InputStream;

public class WordExtractor {
    public String extractText(InputStream in) throws Exception {
        try (org.apache.poi.hwpf.extractor.WordExtractor extractor = new org.apache.poi.hwpf.extractor.WordExtractor(in)) {
            return extractor.getText();
        }
    }
}
