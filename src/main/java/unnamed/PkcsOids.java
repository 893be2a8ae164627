/*
 * Defines four interface constants whose initializers build ObjectIdentifier objects from
 * dotted-decimal strings. None of them is a compile-time constant, so the first use of any one
 * initializes the interface and runs all four initializers in textual order. That order is
 * createEmailOids, the direct unstructuredNameOid construction, createPkcs9ExtendedOids, then
 * registerOids. Each helper constructs a run of identifiers and keeps at most the last, so the
 * dropped constructions matter only through whatever the ObjectIdentifier constructor itself does.
 */
package unnamed;

public interface PkcsOids
{
	static final ObjectIdentifier emailAddressOid = createEmailOids();

	/**
	 * Built directly, after the createEmailOids run and before createPkcs9ExtendedOids.
	 */
	static final ObjectIdentifier unstructuredNameOid = new ObjectIdentifier("1.2.840.113549.1.9.2");
	static final ObjectIdentifier pkcs9ExtendedOid = createPkcs9ExtendedOids();
	/**
	 * Always true; its initializer is what makes registerOids run when the interface is
	 * initialized.
	 */
	static final boolean registered = registerOids();

	// Builds the identifiers in order; only the last one is returned.
	static ObjectIdentifier createEmailOids()
	{
		// The 39 identifiers built before the return are dropped, so reordering or removing them
		// changes only which constructor calls happen and in what order.
		new ObjectIdentifier("1.2.840.113549.1.1.1");
		new ObjectIdentifier("1.2.840.113549.1.1.2");
		new ObjectIdentifier("1.2.840.113549.1.1.3");
		new ObjectIdentifier("1.2.840.113549.1.1.4");
		new ObjectIdentifier("1.2.840.113549.1.1.5");
		new ObjectIdentifier("1.2.840.113549.1.1.6");
		new ObjectIdentifier("1.2.840.113549.1.1.7");
		new ObjectIdentifier("1.2.840.113549.1.1.8");
		new ObjectIdentifier("1.2.840.113549.1.1.9");
		new ObjectIdentifier("1.2.840.113549.1.1.10");
		new ObjectIdentifier("1.2.840.113549.1.1.11");
		new ObjectIdentifier("1.2.840.113549.1.1.12");
		new ObjectIdentifier("1.2.840.113549.1.1.13");
		new ObjectIdentifier("1.2.840.113549.1.1.14");
		new ObjectIdentifier("1.2.840.113549.1.3.1");
		new ObjectIdentifier("1.2.840.113549.1.5.1");
		new ObjectIdentifier("1.2.840.113549.1.5.4");
		new ObjectIdentifier("1.2.840.113549.1.5.3");
		new ObjectIdentifier("1.2.840.113549.1.5.6");
		new ObjectIdentifier("1.2.840.113549.1.5.10");
		new ObjectIdentifier("1.2.840.113549.1.5.11");
		new ObjectIdentifier("1.2.840.113549.1.5.13");
		new ObjectIdentifier("1.2.840.113549.1.5.12");
		new ObjectIdentifier("1.2.840.113549.3.7");
		new ObjectIdentifier("1.2.840.113549.3.2");
		new ObjectIdentifier("1.2.840.113549.2.2");
		new ObjectIdentifier("1.2.840.113549.2.4");
		new ObjectIdentifier("1.2.840.113549.2.5");
		new ObjectIdentifier("1.2.840.113549.2.7");
		new ObjectIdentifier("1.2.840.113549.2.8");
		new ObjectIdentifier("1.2.840.113549.2.9");
		new ObjectIdentifier("1.2.840.113549.2.10");
		new ObjectIdentifier("1.2.840.113549.2.11");
		new ObjectIdentifier("1.2.840.113549.1.7.1");
		new ObjectIdentifier("1.2.840.113549.1.7.2");
		new ObjectIdentifier("1.2.840.113549.1.7.3");
		new ObjectIdentifier("1.2.840.113549.1.7.4");
		new ObjectIdentifier("1.2.840.113549.1.7.5");
		new ObjectIdentifier("1.2.840.113549.1.7.6");
		// The identifier returned here becomes emailAddressOid.
		return new ObjectIdentifier("1.2.840.113549.1.9.1");
	}

	static ObjectIdentifier createPkcs9ExtendedOids()
	{
		// Five identifiers are built and dropped; the sixth is returned and becomes
		// pkcs9ExtendedOid.
		new ObjectIdentifier("1.2.840.113549.1.9.3");
		new ObjectIdentifier("1.2.840.113549.1.9.4");
		new ObjectIdentifier("1.2.840.113549.1.9.5");
		new ObjectIdentifier("1.2.840.113549.1.9.6");
		new ObjectIdentifier("1.2.840.113549.1.9.7");
		return new ObjectIdentifier("1.2.840.113549.1.9.8");
	}

	static boolean registerOids()
	{
		// All 43 identifiers here are built and dropped in the listed order, which is not numeric,
		// and the method returns true.
		new ObjectIdentifier("1.2.840.113549.1.9.9");
		new ObjectIdentifier("1.2.840.113549.1.9.13");
		new ObjectIdentifier("1.2.840.113549.1.9.14");
		new ObjectIdentifier("1.2.840.113549.1.9.15");
		new ObjectIdentifier("1.2.840.113549.1.9.20");
		new ObjectIdentifier("1.2.840.113549.1.9.21");
		new ObjectIdentifier("1.2.840.113549.1.9.22.1");
		new ObjectIdentifier("1.2.840.113549.1.9.16.3.9");
		new ObjectIdentifier("1.2.840.113549.1.9.15.1");
		new ObjectIdentifier("1.2.840.113549.1.9.15.2");
		new ObjectIdentifier("1.2.840.113549.1.9.15.3");
		new ObjectIdentifier("1.2.840.113549.1.9.16.2.1");
		new ObjectIdentifier("1.2.840.113549.1.9.16.1.4");
		new ObjectIdentifier("1.2.840.113549.1.9.16.1.9");
		new ObjectIdentifier("1.2.840.113549.1.9.16.6.1");
		new ObjectIdentifier("1.2.840.113549.1.9.16.6.2");
		new ObjectIdentifier("1.2.840.113549.1.9.16.6.3");
		new ObjectIdentifier("1.2.840.113549.1.9.16.6.4");
		new ObjectIdentifier("1.2.840.113549.1.9.16.6.5");
		new ObjectIdentifier("1.2.840.113549.1.9.16.6.6");
		new ObjectIdentifier("1.2.840.113549.1.9.16.2.4");
		new ObjectIdentifier("1.2.840.113549.1.9.16.2.11");
		new ObjectIdentifier("1.2.840.113549.1.9.16.2.12");
		new ObjectIdentifier("1.2.840.113549.1.9.16.2.7");
		new ObjectIdentifier("1.2.840.113549.1.9.16.2.14");
		new ObjectIdentifier("1.2.840.113549.1.9.16.2.15");
		new ObjectIdentifier("1.2.840.113549.1.9.16.2.16");
		new ObjectIdentifier("1.2.840.113549.1.9.16.2.17");
		new ObjectIdentifier("1.2.840.113549.1.9.16.2.19");
		new ObjectIdentifier("1.2.840.113549.1.12.10.1.1");
		new ObjectIdentifier("1.2.840.113549.1.12.10.1.2");
		new ObjectIdentifier("1.2.840.113549.1.12.10.1.3");
		new ObjectIdentifier("1.2.840.113549.1.12.10.1.4");
		new ObjectIdentifier("1.2.840.113549.1.12.10.1.5");
		new ObjectIdentifier("1.2.840.113549.1.12.10.1.6");
		new ObjectIdentifier("1.2.840.113549.1.12.1.1");
		new ObjectIdentifier("1.2.840.113549.1.12.1.2");
		new ObjectIdentifier("1.2.840.113549.1.12.1.3");
		new ObjectIdentifier("1.2.840.113549.1.12.1.4");
		new ObjectIdentifier("1.2.840.113549.1.12.1.5");
		new ObjectIdentifier("1.2.840.113549.1.12.1.6");
		new ObjectIdentifier("1.2.840.113549.1.9.16.3.6");
		new ObjectIdentifier("1.2.840.113549.1.9.16.3.7");
		return true;
	}

}
