/*
 * Walks a signed-data ASN.1 sequence and checks each element by passing it to its parser,
 * discarding every result except the signer info, which it keeps as a DigestInfo. The sequence it
 * was given is returned as the ASN.1 form.
 */
package unnamed;

public final class SignedData extends Asn1Encodable2 implements PkcsOids {
    private ObjectSequence sequence;
    private DigestInfo signerInfos;

    public SignedData(ObjectSequence seq) {
        int index = 0;
        this.sequence = seq;

        // 检查第一个元素是否带标签；不带标签时版本取默认值 0，其余元素下标前移一位
        if (seq.getObjectAt(0) instanceof TaggedObject) {
            Version.getInstance(seq.getObjectAt(0));
        } else {
            // With an untagged first element, index -1 makes the next read below use element 0.
            index = -1;
            new Version(0);
        }

        Version.getInstance(seq.getObjectAt(index + 1));
        Asn1Envelope.getInstance(seq.getObjectAt(index + 2));
        ContentInfo.getInstance(seq.getObjectAt(index + 3));

        // 由两个元素组成的序列
        ObjectSequence pair = (ObjectSequence) seq.getObjectAt(index + 4);
        Asn1Time.getInstance(pair.getObjectAt(0));
        Asn1Time.getInstance(pair.getObjectAt(1));

        ContentInfo.getInstance(seq.getObjectAt(index + 5));

        // signerInfos
        Asn1Convertible si = seq.getObjectAt(index + 6);
        // Either an already parsed DigestInfo or a raw sequence is accepted; any other object is
        // rejected.
        if (si instanceof DigestInfo) {
            this.signerInfos = (DigestInfo) si;
        } else if (si instanceof ObjectSequence) {
            this.signerInfos = new DigestInfo((ObjectSequence) si);
        } else {
            throw new IllegalArgumentException("unknown object in factory");
        }

        // 其余带标签的可选字段
        for (int i = seq.size() - (index + 6) - 1; i > 0; i--) {
            TaggedObject extra = (TaggedObject) seq.getObjectAt(index + 6 + i);
            switch (extra.getKind()) {
                // Kinds 1 and 2 go to the same parser, kind 3 goes to CertParser, and any other
                // kind is skipped.
                case 1:
                    AlgorithmParser.parse(extra);
                    break;
                case 2:
                    AlgorithmParser.parse(extra);
                    break;
                case 3:
                    CertParser.parse(extra);
                    break;
                default:
                    break;
            }
        }
    }

    public DigestInfo getSignerInfos() {
        return signerInfos;
    }

    public Asn1Object buildAsn1Object() {
        return sequence;
    }
}
