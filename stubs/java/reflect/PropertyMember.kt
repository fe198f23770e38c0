// Stand-in for a reflection library's property marker interface (outside library; no members).
package reflect

interface PropertyMember
