<?xml version="1.0" encoding="UTF-8"?>
<!--
  Lists the values of a Fields document as records indexedXPath==value, each ended by
  "#ttv#ttv#ttv#ttv#" and a new line. Every element step carries its position among the
  same-named siblings in braces, e.g. /tns:Fields{1}/tns:Title{2}/@lang==en (TTV) or /Fields{1}/Title{2}/@lang==en (ECMF). An element gives a record for
  its text when it has no child elements and either holds text or has no attributes.
-->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="text" encoding="UTF-8"/>

	<xsl:variable name="end" select="'#ttv#ttv#ttv#ttv#&#10;'"/>

	<xsl:template match="/">
		<xsl:apply-templates select="*"/>
	</xsl:template>

	<xsl:template match="*">
		<xsl:param name="path" select="''"/>
		<xsl:variable name="name" select="name()"/>
		<xsl:variable name="here"
			select="concat($path, '/', $name, '{', count(preceding-sibling::*[name() = $name]) + 1, '}')"/>
		<xsl:for-each select="@*">
			<xsl:value-of select="concat($here, '/@', name(), '==', ., $end)"/>
		</xsl:for-each>
		<xsl:choose>
			<xsl:when test="*">
				<xsl:apply-templates select="*">
					<xsl:with-param name="path" select="$here"/>
				</xsl:apply-templates>
			</xsl:when>
			<xsl:when test="normalize-space(.) != '' or not(@*)">
				<xsl:value-of select="concat($here, '==', ., $end)"/>
			</xsl:when>
		</xsl:choose>
	</xsl:template>
</xsl:stylesheet>
