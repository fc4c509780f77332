package com.briritix.rbac.swig;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSet;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the native security-label library: an X.411 security label, a SET of an optional
 * policy identifier (OBJECT IDENTIFIER), classification (INTEGER) and privacy mark
 * (PrintableString), read from XML or BER and written as DER. BouncyCastle does the ASN.1.
 */
public class JRSecurityLabel {

    private final ASN1Set label;

    /**
     * @param xml a label such as {@code <SecurityLabel><PolicyIdentifier>1.2.3</PolicyIdentifier>
     *            <Classification>2</Classification><PrivacyMark>TEXT</PrivacyMark></SecurityLabel>}
     */
    public JRSecurityLabel(String xml) throws JRException {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            if (!root.getTagName().equals("SecurityLabel")) {
                throw new IllegalArgumentException("not a SecurityLabel: " + root.getTagName());
            }
            ASN1EncodableVector fields = new ASN1EncodableVector();
            NodeList children = root.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                if (child.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                String text = child.getTextContent().trim();
                switch (child.getNodeName()) {
                    case "PolicyIdentifier":
                        fields.add(new ASN1ObjectIdentifier(text));
                        break;
                    case "Classification":
                        fields.add(new ASN1Integer(Long.parseLong(text)));
                        break;
                    case "PrivacyMark":
                        fields.add(new DERPrintableString(text, true));
                        break;
                    default:
                        throw new IllegalArgumentException("unknown element " + child.getNodeName());
                }
            }
            label = new DERSet(fields);
        } catch (Exception e) {
            throw new JRException("Can't read the security label XML", e);
        }
    }

    /**
     * @param ber a BER-encoded label
     * @param len the number of bytes of ber that hold it
     */
    public JRSecurityLabel(byte[] ber, int len) throws JRException {
        try {
            ASN1Set set = (ASN1Set) ASN1Primitive.fromByteArray(Arrays.copyOf(ber, len));
            for (ASN1Encodable field : set) {
                if (!(field instanceof ASN1ObjectIdentifier || field instanceof ASN1Integer
                        || field instanceof DERPrintableString)) {
                    throw new IllegalArgumentException("unexpected field " + field);
                }
            }
            label = set;
        } catch (Exception e) {
            throw new JRException("Can't read the security label BER", e);
        }
    }

    /** The label, DER-encoded. */
    public byte[] getBER() {
        try {
            return label.getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
